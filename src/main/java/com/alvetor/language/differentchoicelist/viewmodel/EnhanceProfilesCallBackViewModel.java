/*
 * Stores a selection handed back between screens: a category string paired with a list of integer
 * positions, kept in LiveData, plus the last chosen profile of generic type T. The category and
 * position getters return null until setValue has stored a non-null pair.
 */
package com.alvetor.language.differentchoicelist.viewmodel;

import android.util.Pair;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

public class EnhanceProfilesCallBackViewModel<T> extends ViewModel {

    private T lastSelectedProfile = null;

    private MutableLiveData<Pair<String, List<Integer>>> selectedItemData = new MutableLiveData<>();

    public boolean isHasCallBackData(){
        // True only after setValue has stored a non-null pair; passing null to setValue makes this
        // false again.
        return  selectedItemData!=null && selectedItemData.getValue()!=null;
    }

    public void setValue( Pair<String, List<Integer>> value){
        // MutableLiveData.setValue must run on the main thread, or it throws
        // IllegalStateException.
        selectedItemData.setValue(value);
    }

    public String getSelectedCategory(){
        if(selectedItemData!=null && selectedItemData.getValue()!=null){
            return selectedItemData.getValue().first;
        }
        return null;
    }

    public List<Integer> getSelectedProfilePosition(){
        if(selectedItemData!=null && selectedItemData.getValue()!=null){
            return selectedItemData.getValue().second;
        }
        return null;
    }

    public T getLastSelectedProfile() {
        return lastSelectedProfile;
    }

    /**
     * Null means nothing is selected, so setLastSelectedProfile(null) clears the selection.
     */
    public boolean isHasSelectedProfile(){
        return lastSelectedProfile!=null;
    }

    public void setLastSelectedProfile(T lastSelectedProfile) {
        this.lastSelectedProfile = lastSelectedProfile;
    }
}
