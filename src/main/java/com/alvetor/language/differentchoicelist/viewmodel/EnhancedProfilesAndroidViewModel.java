/*
 * Gives the UI brand names, per-brand profiles and per-brand name pairs through LiveData, and
 * hands each LiveData to EnhancedProfileLoader when the requested entry is missing. The brand
 * list, profile map and progress flag are static, so every instance shares them and they outlive
 * any one view model. The name-pair map belongs to each instance. The Async getters return only
 * what is already cached, so callers should register observers through the setObserver methods to
 * receive results.
 */
package com.alvetor.language.differentchoicelist.viewmodel;

import android.app.Application;
import android.os.Looper;
import android.util.Pair;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.alvetor.language.differentchoicelist.loader.EnhancedProfileLoader;
import com.alvetor.language.differentchoicelist.model.profileCommands.EnhancedProfile;

import java.util.List;
import java.util.Map;

public class EnhancedProfilesAndroidViewModel extends AndroidViewModel {

    private final EnhancedProfileLoader loader;

    /**
     * Static, so a value loaded through one instance is seen by every later instance.
     */
    private static MutableLiveData<List<String>> brandsData=new MutableLiveData<>();
    private static MutableLiveData<Map<String, List<EnhancedProfile>>> profilesByBrandData=new MutableLiveData<>();
    private static MutableLiveData<Boolean> showProgress=new MutableLiveData<>();

    /**
     * Not static, so each new instance starts with an empty map and reloads names.
     */
    private MutableLiveData<Map<String, List<Pair<String, String>>>> allProfilesByBrandData=new MutableLiveData<>();

    public EnhancedProfilesAndroidViewModel(Application application) {
        super(application);
        // The loader gets the shared progress flag, so observers registered through
        // setObserverProgress see its updates.
        loader=new EnhancedProfileLoader(application.getApplicationContext(),showProgress);
    }

    public void setObserverBrandData(LifecycleOwner viewLifecycleOwner, Observer<? super List<String>> observer){
        // LiveData.observe throws off the main thread, so a call from any other thread silently
        // registers nothing.
        if(Looper.getMainLooper().getThread() == Thread.currentThread()) {
            brandsData.observe(viewLifecycleOwner,observer);
        }
    }

    public void setObserverProfilesByBrandData(LifecycleOwner viewLifecycleOwner, Observer<? super Map<String, List<EnhancedProfile>>> observer){
        if(Looper.getMainLooper().getThread() == Thread.currentThread()) {
            profilesByBrandData.observe(viewLifecycleOwner,observer);
        }
    }

    public void setObserverAllProfilesByBrandData(LifecycleOwner viewLifecycleOwner, Observer<? super Map<String, List<Pair<String, String>>>> observer){
        if(Looper.getMainLooper().getThread() == Thread.currentThread()) {
            allProfilesByBrandData.observe(viewLifecycleOwner,observer);
        }
    }

    public void setObserverProgress(LifecycleOwner viewLifecycleOwner, Observer<? super Boolean> observer){
        if(Looper.getMainLooper().getThread() == Thread.currentThread()) {
            showProgress.observe(viewLifecycleOwner,observer);
        }
    }

    /**
     * observeForever ignores lifecycle, so the observer stays attached until something removes it.
     */
    public void setObserverForeverOnProfilesByBrand(Observer<? super Map<String, List<EnhancedProfile>>> profilesObserver){
        if(Looper.getMainLooper().getThread()==Thread.currentThread()){
            profilesByBrandData.observeForever(profilesObserver);
        }
    }


    public boolean isProgress(){
        // An unset flag reads as false.
        if(showProgress!=null && showProgress.getValue()!=null){
            return showProgress.getValue();
        }
        return false;
    }

    public List<String> getAllBrandsAsync(){
        // A load is started only while the list is null, and the current value is returned, which
        // may still be null.
        if(brandsData.getValue()==null){
            loader.loadBrand(brandsData);
        }
        return brandsData.getValue();
    }

    public List<EnhancedProfile> getProfilesAsync(String brand) {
        // A null or empty brand returns null without loading.
        if(brand!=null && !brand.isEmpty() ){
            boolean isBrandAlreadyLoaded = (profilesByBrandData.getValue() != null &&
                    profilesByBrandData.getValue().containsKey(brand));
            // The loader's exceptions are printed and swallowed, so a failed load just yields
            // null.
            if(!isBrandAlreadyLoaded){
                try {
                    loader.loadProfileByBrand(profilesByBrandData,brand);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // The flag is computed before loading, so the first call for brand "X" returns null
            // even if the load filled the map at once. The second call finds "X" and returns its
            // list.
            if(isBrandAlreadyLoaded){
                return profilesByBrandData.getValue().get(brand);
            }
        }
        return null;
    }

    /**
     * Follows the same cache-then-load pattern as getProfilesAsync, but uses this instance's
     * name-pair map.
     */
    public List<Pair<String, String>> getEnhanceProfileNamesByBrandAsync(String brand) {
        if(brand!=null && !brand.isEmpty() ){
            boolean isBrandAlreadyLoaded = (allProfilesByBrandData.getValue() != null &&
                    allProfilesByBrandData.getValue().containsKey(brand));
            if(!isBrandAlreadyLoaded){
                try {
                    loader.loadEnhanceProfileNamesByBrand(allProfilesByBrandData,brand);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            if(isBrandAlreadyLoaded){
                return allProfilesByBrandData.getValue().get(brand);
            }
        }
        return null;
    }

}
