/*
 * Recycler adapter that mixes category title rows into the command rows of
 * CommandsRecyclerViewAdapter. Each row's type comes from its model.
 * ItemBluetoothCategoryModelWrapper entries become type 1 and get a title holder inflated from the
 * category layout given here. Every other row is type 0 and is created and bound by the
 * superclass.
 */
package com.obmeren.obd.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvetor.language.differentchoicelist.adapter.CommandsRecyclerViewAdapter;
import com.alvetor.language.differentchoicelist.model.commands.listcreator.OnItemCallBackListener;
import com.alvetor.language.differentchoicelist.model.commands.model.ItemCommandModel;
import com.alvetor.language.differentchoicelist.model.search.holder.ItemCategoryViewHolder;
import com.obmeren.obd.bluetooth.model.ItemBluetoothCategoryModelWrapper;

import java.util.List;

public class BluetoothItemsAdapter extends CommandsRecyclerViewAdapter {

    /**
     * View type id for category rows; every other row reports 0.
     */
    private final int TYPE_ITEM_CATEGORY = 1;

    private int layoutCategoryTitleRes;

    public BluetoothItemsAdapter(int viewRes, List<ItemCommandModel> dataList, int layoutCategoryTitleRes, OnItemCallBackListener onItemCallBackListener, List<Integer> listTypes) {
        super(viewRes, dataList, onItemCallBackListener, listTypes);
        this.layoutCategoryTitleRes = layoutCategoryTitleRes;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM_CATEGORY) {
            // Inflated with the parent for layout params but not attached; RecyclerView adds the
            // view itself.
            final View view = LayoutInflater.from(parent.getContext()).inflate(layoutCategoryTitleRes, parent, false);
            return new ItemCategoryViewHolder(view);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_ITEM_CATEGORY) {
            ((ItemCategoryViewHolder) holder).setData(itemCommandModelList.get(position));
            // Clears any listener on the view so category titles never react to clicks.
            holder.itemView.setOnClickListener(null);
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Both onCreateViewHolder and onBindViewHolder branch on this value; every non-category
        // row is passed on to the superclass as type 0.
        if (itemCommandModelList.get(position) instanceof ItemBluetoothCategoryModelWrapper) {
            return TYPE_ITEM_CATEGORY;
        }
        return 0;
    }
}
