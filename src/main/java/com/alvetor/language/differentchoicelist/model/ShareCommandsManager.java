/*
 * Coordinates three list creators that all use the same item layout: brands, the profiles of the
 * chosen brand, and a searchable filter list. The callback listener set through
 * setOnCommandCallBackListener supplies the brand and profile data and receives selected
 * positions; it is shared with the profile and filter creators. The brand creator's current brand
 * is the key for every push and pull, so a brand must be set (setBrandCommandType or
 * setInitSelectionProfile) before profiles are pulled or selections are pushed.
 */
package com.alvetor.language.differentchoicelist.model;

import android.util.Pair;

import com.alvetor.language.differentchoicelist.R;
import com.alvetor.language.differentchoicelist.model.commands.listcreator.BaseListCreator;
import com.alvetor.language.differentchoicelist.model.commands.listcreator.OnItemCallBackListener;
import com.alvetor.language.differentchoicelist.model.commands.model.ItemCommandModel;
import com.alvetor.language.differentchoicelist.model.profileCommands.OnEnhanceProfilesCallBackListener;
import com.alvetor.language.differentchoicelist.model.profileCommands.listcreator.BrandListCreator;
import com.alvetor.language.differentchoicelist.model.profileCommands.listcreator.FilterCommandListCreator;
import com.alvetor.language.differentchoicelist.model.profileCommands.listcreator.ProfileListCreator;

import java.util.List;

public class ShareCommandsManager {

    private final BrandListCreator brandListCreator;
    private final ProfileListCreator profileListCreator;
    private final FilterCommandListCreator filterCommandListCreator;
    /**
     * Null until setOnCommandCallBackListener is called; the push and pull methods use it without
     * a check, so calling them earlier throws NullPointerException.
     */
    private OnEnhanceProfilesCallBackListener onEnhanceProfilesCallBackListener;

    public ShareCommandsManager() {
        brandListCreator = new BrandListCreator(R.layout.item_category);
        profileListCreator = new ProfileListCreator(R.layout.item_category);
        filterCommandListCreator = new FilterCommandListCreator(R.layout.item_category);
    }

    public List<ItemCommandModel> initCategoryItemModelList(List<String> brandTitleList) {
        return brandListCreator.initItemModelList(brandTitleList);
    }

    public List<ItemCommandModel> initProfileItemModelList(List<Pair<String, String>> profileList) {
        return profileListCreator.initItemModelList(profileList);
    }

    public boolean isFilterHasSelectedItem() {
        return filterCommandListCreator.isHasSelectedItem();
    }

    /**
     * Stores the profile creator's selected positions under the current brand through the
     * listener; getSelectedItemsPositions may merge new positions into the stored ones first.
     */
    public void pushFromProfileSelectedItems(boolean isAdd) {
        String brand = brandListCreator.getBrand();
        onEnhanceProfilesCallBackListener.setSelectedItemsPositions(brand, profileListCreator.getSelectedItemsPositions());
    }

    /**
     * Same as the profile push, but it sends the filter creator's positions under the same brand
     * key.
     */
    public void pushFromFilterSelectedItems(boolean isAdd) {
        String brand = brandListCreator.getBrand();
        onEnhanceProfilesCallBackListener.setSelectedItemsPositions(brand, filterCommandListCreator.getSelectedItemsPositions());
    }

    public List<String> pullBrandTitleList() {
        return onEnhanceProfilesCallBackListener.getCategoryList();
    }

    public List<Pair<String, String>> pullProfileList() {
        // Profiles are requested for the brand currently held by the brand creator.
        return onEnhanceProfilesCallBackListener.getItemsByCategoryList(brandListCreator.getBrand());
    }

    public void search(CharSequence charSequence) {
        filterCommandListCreator.search(charSequence);
    }

    /**
     * The profile and filter creators get the same listener for their limit checks; the brand
     * creator does not, so its checkItemsLimit returns false without consulting anyone.
     */
    public void setOnCommandCallBackListener(OnEnhanceProfilesCallBackListener onEnhanceProfilesCallBackListener) {
        this.onEnhanceProfilesCallBackListener = onEnhanceProfilesCallBackListener;
        this.filterCommandListCreator.setOnCommandCallBackListener(onEnhanceProfilesCallBackListener);
        this.profileListCreator.setOnCommandCallBackListener(onEnhanceProfilesCallBackListener);
    }

    /**
     * Sets the brand row's description to the comma-joined titles selected in the given creator,
     * for example "X, Y" for two selected items.
     */
    public void setBrandDescription(BaseListCreator listCreator) {
        String commandTitle = listCreator.getCommandTitle();
        brandListCreator.updateDescription(commandTitle);
    }

    public void setBrandCommandType(int position) {
        brandListCreator.setBrand(position);
    }

    /**
     * The brand must be set first, because pullProfileList reads the brand that setBrand stores;
     * any exception from either setter propagates.
     */
    public void setInitSelectionProfile(String brand, String profile)
            throws Exception {
        //-----Init brand
        List<String> brandTitles = pullBrandTitleList();
        brandListCreator.setBrand(brand, brandTitles);
        // The brand row's description shows the initial profile name.
        brandListCreator.updateDescription(profile);

        //-----Init profile
        List<Pair<String, String>> profilesList = pullProfileList();
        profileListCreator.setProfile(profile, profilesList);
    }

    public void setBrandItems(List<ItemCommandModel> commandModelList, List<Integer> selectedItemsPositions, OnItemCallBackListener callBackListener) {
        brandListCreator.setItems(commandModelList, selectedItemsPositions, callBackListener);
    }

    public void setProfileItems(List<ItemCommandModel> commandModelList, List<Integer> selectedItemsPositions) {
        // The profile creator acts as its own click listener.
        profileListCreator.setItems(commandModelList, selectedItemsPositions, profileListCreator);
    }

    public void setFilterItems(List<ItemCommandModel> commandModelList, List<Integer> selectedItemsPositions) {
        filterCommandListCreator.setItems(commandModelList, selectedItemsPositions, filterCommandListCreator);
    }

    public void setFilterItems(List<ItemCommandModel> commandModelList, List<Integer> selectedItemsPositions, OnItemCallBackListener callBackListener) {
        // A null listener falls back to the filter creator as its own click listener.
        if (callBackListener == null)
            setFilterItems(commandModelList, selectedItemsPositions);
        else
            filterCommandListCreator.setItems(commandModelList, selectedItemsPositions, callBackListener);
    }

    public String getBrand() {
        return brandListCreator.getBrand();
    }

    public BaseListCreator getBrandCreator() {
        return brandListCreator;
    }

    public BaseListCreator getFilterCommandCreator() {
        return filterCommandListCreator;
    }

    public BaseListCreator getProfileCreator() {
        return profileListCreator;
    }
}
