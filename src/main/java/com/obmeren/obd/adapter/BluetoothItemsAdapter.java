/*
 * Extends the commands list adapter so Bluetooth lists can show category title rows among ordinary
 * items. getItemViewType marks any entry that is an ItemBluetoothCategoryModelWrapper as type 1.
 * onCreateViewHolder inflates the category title layout for that type, and onBindViewHolder fills
 * it. Every other entry goes through the parent adapter's holder creation and binding.
 */
package com.obmeren.obd.adapter;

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
     * View type for category rows; every other entry reports 0.
     */
    private final int TYPE_ITEM_CATEGORY = 1;

    private int layoutCategoryTitleRes;

    public BluetoothItemsAdapter(int layoutItemRes, List<ItemCommandModel> itemCommandModelList, int layoutCategoryTitleRes, OnItemCallBackListener itemCallBackListener, List<Integer> itemListStates) {
        super(layoutItemRes, itemCommandModelList, itemCallBackListener, itemListStates);

        this.layoutCategoryTitleRes = layoutCategoryTitleRes;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM_CATEGORY) {
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutCategoryTitleRes, parent, false);
            return new ItemCategoryViewHolder(view);
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_ITEM_CATEGORY) {
            ((ItemCategoryViewHolder) holder).setData(itemCommandModelList.get(position));
            // Clearing the listener leaves category title rows unresponsive to taps.
            holder.itemView.setOnClickListener(null);
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a list of [category, device, device] yields types 1, 0, 0, so only position 0
        // uses the category layout.
        if (itemCommandModelList.get(position) instanceof ItemBluetoothCategoryModelWrapper) {
            return TYPE_ITEM_CATEGORY;
        }
        return 0;
    }
}
