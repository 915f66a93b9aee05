/*
 * Drives a searchable single-choice list whose rows may sit under category header rows. setItems
 * installs a SearchCommandsRecycleViewAdapter, search passes text to its filter, and each
 * single-choice click records the clicked item's index for getSelectedItemsPositionsForCategory
 * and isHasSelectedItem.
 */
package com.alvetor.language.differentchoicelist.model.profileCommands.listcreator;

import com.alvetor.language.differentchoicelist.adapter.SearchCommandsRecycleViewAdapter;
import com.alvetor.language.differentchoicelist.model.commands.listcreator.BaseListCreator;
import com.alvetor.language.differentchoicelist.model.commands.listcreator.OnItemCallBackListener;
import com.alvetor.language.differentchoicelist.model.commands.model.ItemCommandModel;
import com.alvetor.language.differentchoicelist.model.search.model.ItemCategoryCommandModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FilterCommandListCreator extends BaseListCreator {
   // Selected items in category
   private List<Integer> filterSelectedItemsPositions;

   public FilterCommandListCreator(int layoutRes){
      super(layoutRes);
   }

   @Override
   public void setItems(List<ItemCommandModel> itemCommandModelList, List<Integer> selectedItemsPositions, OnItemCallBackListener itemCallBackListener) {
      super.setItems(itemCommandModelList, selectedItemsPositions, itemCallBackListener);
      // Replaces the superclass adapter; search and the wrapper lookup in itemClickListener rely
      // on this when they cast adapter.
      adapter = new SearchCommandsRecycleViewAdapter(layoutRes, itemCommandModelList, itemCallBackListener,
                                                     selectedItemsPositions);
      // Drops the selection from the previous item set, so isHasSelectedItem reports false.
      filterSelectedItemsPositions = null;
   }


   @Override
   public void itemClickListener(int position){
      // Clicks that fail the inherited limit check, and all clicks in multiple-choice mode, change
      // neither selection list.
      if (!checkItemsLimit(position)) return;
      if (adapter.isChoiceMultiple()) {
         return;
      } else {
         List<ItemCommandModel> itemCommandModelList = adapter.getItemCommandModelList();
         ItemCommandModel clickedItemCommandModel = itemCommandModelList.get(position);

         // 1. Find category
         ItemCategoryCommandModel parentItemCategoryCommandModel = null;
         // Scans upward from the clicked row, itself included; rows above the first header find no
         // category.
         for (int rowPosition = position; rowPosition >= 0; rowPosition--) {
            if (itemCommandModelList.get(rowPosition) instanceof ItemCategoryCommandModel) {
               parentItemCategoryCommandModel = (ItemCategoryCommandModel) itemCommandModelList.get(rowPosition);
               break;
            }
         }

         // Find selected items in just parent list.
         if (parentItemCategoryCommandModel != null) {
            // indexOf returns -1 if the clicked model is not in the category's list; after this
            // branch the inherited checked list is the category's own list object, not a copy.
            filterSelectedItemsPositions = Collections.singletonList(parentItemCategoryCommandModel.getItemCommandModelList()
                                                                       .indexOf(clickedItemCommandModel));

            // Update checked positions after every moment to get checked items from all categories
            checkedItemsPositions = parentItemCategoryCommandModel.getCheckedItemsPosition();

            return;
         }

         // 2. If category not defined then take the position stored in the search wrapper
         int itemPositionInParentList =
               ((SearchCommandsRecycleViewAdapter)adapter)
                     .getItemCommandModeWrapperList().get(position).getPosition();

         // The wrapper maps a filtered row back to its full-list position: if filtering leaves
         // original item 5 at row 0, clicking row 0 stores 5 in both lists.
         filterSelectedItemsPositions = Collections.singletonList(itemPositionInParentList);
         // Update checked positions after every moment to get checked items from all categories
         checkedItemsPositions = new ArrayList<>();
         checkedItemsPositions.add(itemPositionInParentList);
      }
   }

   /**
    * Needs setItems to have run first; Filter.filter works asynchronously, so the rows change
    * after this returns.
    */
   public void search(CharSequence charSequence) {
      ((SearchCommandsRecycleViewAdapter)adapter).getFilter().filter(charSequence);
   }

   @Override
   public void updateDescription(String description){
      //Does not needed.
   }

   public boolean isHasSelectedItem(){
      return filterSelectedItemsPositions != null && filterSelectedItemsPositions.size() != 0;
   }

   /**
    * A null list stays null and an existing list becomes a new empty one; either way
    * isHasSelectedItem turns false.
    */
   public void clearFilterSelectedItemsPositions(){
      if (filterSelectedItemsPositions != null){
         filterSelectedItemsPositions = new ArrayList<>();
      }
      if (adapter != null){
         adapter.clearSelection();
      }
   }

   /**
    * Supplies the filter selection instead of the inherited checked list, and returns null before
    * any click.
    */
   @Override
   protected List<Integer> getSelectedItemsPositionsForCategory(){
      return filterSelectedItemsPositions;
   }
}
