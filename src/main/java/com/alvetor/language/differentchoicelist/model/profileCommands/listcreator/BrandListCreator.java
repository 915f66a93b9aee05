/*
 * Builds the rows for a brand picker on BaseListCreator: initItemModelList or setBrand stores the
 * brand names, setBrand chooses the current brand, and updateDescription rebuilds the rows with a
 * description on that brand only.
 */
package com.alvetor.language.differentchoicelist.model.profileCommands.listcreator;

import com.alvetor.language.differentchoicelist.model.commands.listcreator.BaseListCreator;
import com.alvetor.language.differentchoicelist.model.commands.model.ItemCommandModel;

import java.util.ArrayList;
import java.util.List;

public class BrandListCreator extends BaseListCreator {
   private String brand;
   /**
    * Replaced, not copied, by initItemModelList; setBrand(int) and updateDescription need it set
    * before they run.
    */
   private List<String> brandList = new ArrayList<>();

   public BrandListCreator(int layoutRes){
      super(layoutRes);
   }

   @Override
   public void updateDescription(String description){
      // Rebuilding resets every description, e.g. [A, B, C] with brand B and "x" gives (A,""),
      // (B,"x"), (C,""); a brand missing from the list makes indexOf return -1 and set throw.
      List<ItemCommandModel> itemCommandModelList = initItemModelList(brandList);
      itemCommandModelList.set(brandList.indexOf(brand), new ItemCommandModel(brand, description));
      onUpdateItems(itemCommandModelList);
   }

   @Override
   public void itemClickListener(int position){}

   public List<ItemCommandModel> initItemModelList(List<String> brandNameList) {
      brandList = brandNameList;
      List<ItemCommandModel> itemCommandModelList = new ArrayList<>(brandNameList.size());
      for (String brandName : brandNameList){
         itemCommandModelList.add(new ItemCommandModel(brandName, ""));
      }
      return itemCommandModelList;
   }

   public void setBrand(String brandName, List<String> brandNameList) throws Exception {
      int position = brandNameList.indexOf(brandName);
      if (position < 0) throw new Exception("Not found brand '" + brandName + "'!");
      this.brand = brandName;
      // Replaces the inherited checked list with one holding only the found index.
      checkedItemsPositions = new ArrayList<>();
      checkedItemsPositions.add(position);
      initItemModelList(brandNameList);
   }

   public void setBrand(int position) {
      this.brand = brandList.get(position);
   }

   public String getBrand(){
      return brand;
   }
}
