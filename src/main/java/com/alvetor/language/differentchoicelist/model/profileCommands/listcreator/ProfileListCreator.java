/*
 * Backs a profile picker fed with (name, description) pairs: setProfile checks every row whose
 * name matches, and a click copies the adapter's selection and takes the clicked row's title as
 * the current profile.
 */
package com.alvetor.language.differentchoicelist.model.profileCommands.listcreator;

import android.util.Pair;

import com.alvetor.language.differentchoicelist.model.commands.listcreator.BaseListCreator;
import com.alvetor.language.differentchoicelist.model.commands.model.ItemCommandModel;

import java.util.ArrayList;
import java.util.List;

public class ProfileListCreator extends BaseListCreator {
   private String profile;
   private List<String> profileList = new ArrayList<>();

   public ProfileListCreator(int layoutRes){
      super(layoutRes);
   }

   @Override
   public void itemClickListener(int position){
      // Update checked positions after every moment to get checked items from all categories
      checkedItemsPositions = adapter.getSelectedItemsPositions();

      // The title is the pair's first value, as set in initItemModelList.
      profile = adapter.getItemCommandModelList().get(position).getTitle();
   }

   public List<ItemCommandModel> initItemModelList(List<Pair<String, String>> profileNameList) {
      // A null list returns an empty result and leaves profileList as it was.
      if (profileNameList == null) return new ArrayList<>(0);

      profileList.clear();
      for (Pair<String, String> profileName : profileNameList){
         profileList.add(profileName.first);
      }

      List<ItemCommandModel> itemCommandModelList = new ArrayList<>(profileNameList.size());
      for (Pair<String, String> profileName : profileNameList){
         itemCommandModelList.add(new ItemCommandModel(profileName.first, profileName.second));
      }
      return itemCommandModelList;
   }

   public void setProfile(String profileName, List<Pair<String, String>> profileNameList) {
      this.profile = profileName;
      // Every pair with a matching name is checked, so duplicate names give several positions and
      // no match gives an empty list; profileNameList and each name must be non-null, since this
      // loop runs before initItemModelList's null check.
      checkedItemsPositions = new ArrayList<>();
      for (int i = 0; i < profileNameList.size(); i++){
         if (profileNameList.get(i).first.equals(profileName)){
            checkedItemsPositions.add(i);
         }
      }
      // Called only to refresh profileList; the built rows are discarded.
      initItemModelList(profileNameList);
   }

   public String getProfile(){
      return profile;
   }

   @Override
   public void updateDescription(String description){
      //Description doesn't needed.
   }
}
