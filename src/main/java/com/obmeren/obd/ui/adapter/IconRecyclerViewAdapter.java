/*
 * Shows a list of MainIconModel entries as buttons in a RecyclerView, each button drawing the
 * model's icon above its title. The list given to the constructor or to setMainIconsList is held
 * by reference and is read on every count, bind and id lookup, so a change to it needs a refresh.
 * A click runs the model's own listener if it has one. Otherwise it reports the holder's adapter
 * position and the model's connection flag to the CallBackListener given at construction.
 */
package com.obmeren.obd.ui.adapter;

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

    //region FIELDS
    private final CallBackListener callBackListener;
    /**
     * Replaced wholesale by setMainIconsList. getMainIconsList returns this same list object, so
     * edits made through it reach the adapter without any notify call.
     */
    private List<MainIconModel> mainIconsList;
    //endregion

    //region CONSTRUCTOR
    public IconRecyclerViewAdapter(List<MainIconModel> mainIconsList, CallBackListener callBackListener) {
        this.mainIconsList = mainIconsList;
        this.callBackListener = callBackListener;
    }
    //endregion

    //region PUBLIC METHODS
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_main_icon, parent, false);

        return new IconViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((IconViewHolder) holder).setData(mainIconsList.get(position));
    }

    @Override
    public int getItemCount() {
        return mainIconsList.size();
    }

    @Override
    public long getItemId(int position) {
        // Item ids come straight from each model's getId value.
        return mainIconsList.get(position).getId();
    }

    public int getItemResId(int position) {
        return mainIconsList.get(position).getId();
    }

    public void setMainIconsList(List<MainIconModel> mainIconsList) {
        this.mainIconsList = mainIconsList;
        // notifyDataSetChanged rebinds every visible row, since no per-item difference is
        // computed.
        notifyDataSetChanged();
    }

    public List<MainIconModel> getMainIconsList() {
        return mainIconsList;
    }

    //endregion

    //region HELPER CLASSES
    public interface CallBackListener {
        /**
         * position is the adapter position at click time, and isMustBeConnected is copied from the
         * clicked model.
         */
        void itemClickListener(int position, boolean isMustBeConnected);
    }
    //endregion

    //region HOLDERS
    class IconViewHolder extends RecyclerView.ViewHolder {
        Button btn;

        IconViewHolder(View itemView) {
            super(itemView);
            btn = itemView.findViewById(R.id.btn_main_icon);
        }

        public void setData(final MainIconModel mainIconModel) {
            // The model's icon resource id is drawn on the top edge of the button, with nothing on
            // the left, right or bottom.
            btn.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    itemView.getContext().getResources().getDrawable(mainIconModel.getIcon()),
                    null,
                    null
            );
            btn.setText(mainIconModel.getTitle());
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The model's own listener is optional and, when present, handles the click
                    // alone. Otherwise the adapter callback runs with the model's connection
                    // requirement.
                    if (mainIconModel.getOnClickListener() != null) {
                        mainIconModel.getOnClickListener().onClick(view);
                        return;
                    }
                    // getAdapterPosition is read when the click happens, not at bind time, so it
                    // reflects later moves. It gives RecyclerView.NO_POSITION if the item was
                    // removed while the view is still attached.
                    callBackListener.itemClickListener(getAdapterPosition(), mainIconModel.isMustBeConnected());
                }
            });
        }
    }
    //endregion
}
