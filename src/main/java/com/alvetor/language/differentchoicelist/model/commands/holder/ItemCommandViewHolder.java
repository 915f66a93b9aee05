/*
 * Holds the title and description views of one list row and fills them from an item model;
 * custom-style items draw their title in the description color instead of the title color.
 */
package com.alvetor.language.differentchoicelist.model.commands.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvetor.language.differentchoicelist.R;
import com.alvetor.language.differentchoicelist.model.commands.model.ItemCommandModel;

public class ItemCommandViewHolder extends RecyclerView.ViewHolder {

    private final TextView tvTitle;
    private final TextView tvDescription;
    /**
     * Kept to resolve the color resources each time data is bound.
     */
    private final Context context;

    public ItemCommandViewHolder(View itemView) {
        super(itemView);
        this.tvTitle = itemView.findViewById(R.id.tv_title);
        this.tvDescription = itemView.findViewById(R.id.tv_description);
        this.context = itemView.getContext();

    }

    public void setData(ItemCommandModel commandModel) {
        // findViewById returns null when the layout lacks that id, so each view is set only if the
        // row layout has it.
        if (tvTitle != null) {
            tvTitle.setText(commandModel.getTitle());
            if (commandModel.isCustomStyle()) {
                tvTitle.setTextColor(context.getResources().getColor(R.color.description_text_color));
            } else {
                tvTitle.setTextColor(context.getResources().getColor(R.color.title_text_color));
            }
        }
        if (tvDescription != null)
            tvDescription.setText(commandModel.getDescription());

    }

}
