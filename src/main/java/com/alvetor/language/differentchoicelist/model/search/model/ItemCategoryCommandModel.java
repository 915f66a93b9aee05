/*
 * Represents a category header row that carries its child rows and the indices of children already
 * checked, taking its own title, description and style from a wrapped item.
 */
package com.alvetor.language.differentchoicelist.model.search.model;

import com.alvetor.language.differentchoicelist.model.commands.model.ItemCommandModel;

import java.util.ArrayList;
import java.util.List;

public class ItemCategoryCommandModel extends ItemCommandModel {
   private final ItemCommandModel itemCommandModel;
   private final List<ItemCommandModel> itemCommandModelList;
   private final List<Integer> checkedItemsPosition;

   public ItemCategoryCommandModel(ItemCommandModel itemCommandModel,
                                   List<ItemCommandModel> itemCommandModelList,
                                   List<Integer> checkedItemsPosition) {
      // A null item gives a null title and description and no custom style.
      super(itemCommandModel == null ? null : itemCommandModel.getTitle(),
            itemCommandModel == null ? null : itemCommandModel.getDescription(),
            itemCommandModel != null && itemCommandModel.isCustomStyle());
      this.itemCommandModel = itemCommandModel;
      this.itemCommandModelList = itemCommandModelList;
      this.checkedItemsPosition = checkedItemsPosition;
   }

   public List<ItemCommandModel> getSearchingItemCommandModelList() {
      List<ItemCommandModel> searchingList = new ArrayList<>();
      for (int i = 0; i < itemCommandModelList.size(); i++) {
         // Checked indices are skipped, so children [a, b, c] with checked [1] give [a, c]; a null
         // or empty checked list gives every child.
         if (checkedItemsPosition != null && !checkedItemsPosition.isEmpty() && checkedItemsPosition.contains(i)) continue;
         searchingList.add(itemCommandModelList.get(i));
      }

      return searchingList;
   }

   /**
    * Returns the stored list itself, which FilterCommandListCreator then uses as its checked list.
    */
   public List<Integer> getCheckedItemsPosition() {
      return checkedItemsPosition;
   }

   public List<ItemCommandModel> getItemCommandModelList() {
      return itemCommandModelList;
   }
}
