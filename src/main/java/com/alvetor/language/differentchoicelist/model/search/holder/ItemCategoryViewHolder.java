/*
 * Binds a category row's title and description into its RecyclerView row view.
 */
package com.alvetor.language.differentchoicelist.model.search.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvetor.language.differentchoicelist.R;
import com.alvetor.language.differentchoicelist.model.commands.model.ItemCommandModel;

public class ItemCategoryViewHolder extends RecyclerView.ViewHolder {
   private final TextView tvTitle;
   private final TextView tvDescription;

   public ItemCategoryViewHolder(View itemView) {
      super(itemView);
      tvTitle = itemView.findViewById(R.id.tv_title);
      tvDescription = itemView.findViewById(R.id.tv_description);
   }

   public void setData(ItemCommandModel itemCommandModel) {
      // findViewById returns null when the layout lacks that id, so a layout may omit either text
      // view and the other is still set.
      if (tvTitle != null) tvTitle.setText(itemCommandModel.getTitle());
      if (tvDescription != null) tvDescription.setText(itemCommandModel.getDescription());
   }
}
