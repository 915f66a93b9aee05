/*
 * Displays MainIconModel entries as buttons with the icon drawn above the title. A tap first runs
 * the model's own click listener, if it has one. It then reports the adapter position and the
 * model's must-be-connected flag to the shared callback. setMainIconsList can swap the list at any
 * time and redraws everything.
 */
package com.obmeren.obd.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obmeren.obd.R;
import com.obmeren.obd.model.menu.MainIconModel;

import java.util.List;

public class IconRecyclerViewAdapter extends RecyclerView.Adapter {

    /**
     * Replaced wholesale by setMainIconsList; its size drives getItemCount.
     */
    private List<MainIconModel> mainIconsList;
    private final CallBackListener callBackListener;

    public IconRecyclerViewAdapter(List<MainIconModel> mainIconsList, CallBackListener callBackListener) {
        this.mainIconsList = mainIconsList;
        this.callBackListener = callBackListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_main_icon, parent, false);
        return new PlaceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((PlaceViewHolder) holder).setData(mainIconsList.get(position));
    }

    @Override
    public int getItemCount() {
        return mainIconsList.size();
    }

    @Override
    public long getItemId(int position) {
        // The model id doubles as the item id; getItemResId returns the same value.
        return mainIconsList.get(position).getId();
    }

    public int getItemResId(int position) {
        return mainIconsList.get(position).getId();
    }

    public void setMainIconsList(List<MainIconModel> mainIconsList) {
        this.mainIconsList = mainIconsList;
        // Asks RecyclerView to rebind all rows, since no per-item change is tracked.
        notifyDataSetChanged();
    }

    class PlaceViewHolder extends RecyclerView.ViewHolder {
        Button btn;

        PlaceViewHolder(View view) {
            super(view);
            btn = view.findViewById(R.id.btn_main_icon);
        }

        public void setData(MainIconModel mainIconModel) {
            // The arguments are left, top, right and bottom; only the top slot is set, which
            // places the icon above the text.
            btn.setCompoundDrawablesWithIntrinsicBounds(null, itemView.getContext().getResources().getDrawable(mainIconModel.getIcon()), null, null);
            btn.setText(mainIconModel.getTitle());
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mainIconModel.getOnClickListener() != null) {
                        mainIconModel.getOnClickListener().onClick(view);
                    }

                    // getAdapterPosition can be RecyclerView.NO_POSITION if the tap lands during a
                    // layout change, so the callback may receive -1.
                    callBackListener.itemClickListener(getAdapterPosition(), mainIconModel.isMustBeConnected());
                }
            });
        }
    }

    public interface CallBackListener {
        void itemClickListener(int position, boolean mustBeConnected);
    }
}
