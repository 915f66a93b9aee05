/*
 * Shows command models in a RecyclerView, inflating one row layout per item and, in a choice mode,
 * wrapping each row with a check indicator. The choice type is read in onCreateViewHolder, so it
 * decides which rows get wrapped. Selections are lists of row positions: multiple choice uses the
 * caller's list and the other modes use an internal list. Each selection method reaches the active
 * list through the same mode check. A tap first updates that list, then passes the bound position
 * to the item callback.
 */
package com.alvetor.language.differentchoicelist.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvetor.language.differentchoicelist.R;
import com.alvetor.language.differentchoicelist.model.commands.holder.ItemCommandViewHolder;
import com.alvetor.language.differentchoicelist.model.commands.listcreator.OnItemCallBackListener;
import com.alvetor.language.differentchoicelist.model.commands.model.ItemCommandModel;

import java.util.ArrayList;
import java.util.List;

public class CommandsRecyclerViewAdapter extends RecyclerView.Adapter {

    protected final int layoutRes;
    protected List<ItemCommandModel> itemCommandModelList;
    /**
     * The caller's list, used in multiple choice; the adapter adds and removes positions in it
     * directly, so the caller sees each change through the same reference.
     */
    private List<Integer> selectedItemsPositions;
    /**
     * Holds at most one position, because each add into it follows a clear.
     */
    private List<Integer> singleSelectedItemsPositions;
    /**
     * Read only when holders are created, so set it before rows are laid out; holders already
     * built keep their wrapping and their multiple-choice flag.
     */
    private ChoiceType chooseType = ChoiceType.DEFAULT;
    protected final OnItemCallBackListener callBackListener;

    public CommandsRecyclerViewAdapter(int layoutRes,
                                       List<ItemCommandModel> itemCommandModelList,
                                       OnItemCallBackListener callBackListener,
                                       List<Integer> selectedItemsPositions) {
        this.itemCommandModelList = itemCommandModelList;
        this.callBackListener = callBackListener;
        this.selectedItemsPositions = selectedItemsPositions;
        this.singleSelectedItemsPositions = new ArrayList<>(1);
        this.layoutRes = layoutRes;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        ItemCommandViewHolder itemCommandViewHolder= new ItemCommandViewHolder(view);
        switch (chooseType){
            case MULTI_CHOICE:
            case SINGLE_CHOICE:
                // Both choice modes use the same wrapper row; the inner row's view moves into its
                // container, and the flag fixes which indicator and selection rules apply.
                final View wrapperView =
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.cust_recicle_item_choice, parent, false);
                return new SelectableItemWrapper(wrapperView, itemCommandViewHolder, isChoiceMultiple());
                default:
                return itemCommandViewHolder;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Captures the position given at bind time, so the callback gets the row index as of the
        // last bind.
        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if(callBackListener != null){
                    callBackListener.itemClickListener(position);
                }
            }
        };
        if(holder instanceof SelectableItemWrapper){
            final SelectableItemWrapper selectableItemWrapper = (SelectableItemWrapper) holder;
            selectableItemWrapper.setViewChoiceType();
            selectableItemWrapper.setSelection(position);
            // From here the inner holder gets the item data and the redirecting listener, which
            // updates the selection before calling the original one.
            holder = selectableItemWrapper.getViewHolder();
            itemClickListener = selectableItemWrapper.getItemClickListener(itemClickListener);
        }

        if(holder instanceof ItemCommandViewHolder){
            final ItemCommandViewHolder itemCommandViewHolder = ((ItemCommandViewHolder) holder);
            itemCommandViewHolder.setData(itemCommandModelList.get(position));
            holder.itemView.setOnClickListener(itemClickListener);
        }
    }

    @Override
    public int getItemCount() {
        return itemCommandModelList.size();
    }

    public boolean isChoiceMultiple() {
        return chooseType == ChoiceType.MULTI_CHOICE;
    }

    /**
     * Empties the list it held, takes the new reference and rebinds every row; stored selection
     * positions stay as they are.
     */
    public void updateItems(final List<ItemCommandModel> itemCommandModelList) {
        this.itemCommandModelList.clear();
        this.itemCommandModelList = itemCommandModelList;
        notifyDataSetChanged();
    }

    public List<Integer> getSelectedItemsPositions() {
        return getCurrentSelectedItemsPositions();
    }

    /**
     * Works on the single-choice list whatever the mode. Example: with [2] stored,
     * setSinglePosition(5) refreshes row 2, stores [5] and refreshes row 5.
     */
    public void setSinglePosition(final int position) {
        // The old row is refreshed too, so it drops its check mark.
        if (this.singleSelectedItemsPositions.size() > 0) {
            notifyItemChanged(this.singleSelectedItemsPositions.get(0));
        }
        this.singleSelectedItemsPositions.clear();
        this.singleSelectedItemsPositions.add(position);
        notifyItemChanged(position);
    }

    /**
     * The boxed Integer makes remove take a value, not an index: with [4, 7], resetSelection(7)
     * leaves [4], then row 7 is refreshed.
     */
    public void resetSelection(final Integer position) {
        getCurrentSelectedItemsPositions().remove(position);
        notifyItemChanged(position);
    }

    private List<Integer> getCurrentSelectedItemsPositions() {
        return (isChoiceMultiple())
                ? selectedItemsPositions
                : singleSelectedItemsPositions;
    }

    /**
     * Does not notify the adapter, so visible check marks stay until their rows are rebound.
     */
    public void clearSelection() {
        getCurrentSelectedItemsPositions().clear();
    }

    public List<ItemCommandModel> getItemCommandModelList() {
        return itemCommandModelList;
    }

    public class SelectableItemWrapper extends RecyclerView.ViewHolder {

        private final CheckedTextView cbView;
        private final View view;
        private final boolean isChoiceMultiple;
        private final RecyclerView.ViewHolder viewHolder;
        private final Context context;

        /**
         * The inner view is added to the view_container FrameLayout, and the CheckedTextView with
         * id text1 shows the indicator.
         */
        SelectableItemWrapper(final View itemView,
                              final RecyclerView.ViewHolder viewHolder,
                              final boolean isChoiceMultiple) {
            super(itemView);
            context = itemView.getContext();
            this.view = itemView;
            this.isChoiceMultiple = isChoiceMultiple;
            this.viewHolder = viewHolder;
            final FrameLayout containerView = itemView.findViewById(R.id.view_container);
            containerView.addView(viewHolder.itemView);
            cbView = itemView.findViewById(android.R.id.text1);
        }

        void setViewChoiceType() {
            TypedValue typedValue = new TypedValue();
            if (isChoiceMultiple) {
                context.getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorMultiple, typedValue, Boolean.TRUE);
            } else {
                context.getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorSingle, typedValue, Boolean.TRUE);
            }
            cbView.setCheckMarkDrawable(typedValue.resourceId);
        }

        /**
         * In single choice the box only mirrors membership in the list. In multiple choice the
         * callback, which must not be null here, decides the mark; a true answer also records the
         * position once, and a false one leaves the list as it is.
         */
        void setSelection(final Integer position) {
            final List<Integer> selected = getCurrentSelectedItemsPositions();
            if (!isChoiceMultiple) {
                cbView.setChecked(selected.contains(position));
                return;
            }
            final boolean changeRulSelectionItem = callBackListener
                    .changeRulSelectionItem(isChoiceMultiple, position);
            if (changeRulSelectionItem && !selected.contains(position)) {
                selected.add(position);
            }
            cbView.setChecked(changeRulSelectionItem);
        }

        View.OnClickListener getItemClickListener(
                final View.OnClickListener itemClickListener) {
            View.OnClickListener redirectOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final List<Integer> selected = getCurrentSelectedItemsPositions();
                    final int adapterPosition = getAdapterPosition();

                    // A tap on the row already chosen in single choice does nothing and skips the
                    // callback, so tapping cannot clear a single choice.
                    if (!isChoiceMultiple && selected.contains(adapterPosition)) {
                        return;
                    }
                    cbView.toggle();
                    // Example: single choice holding [1], tap on row 4: the box checks, row 1 is
                    // refreshed to drop its mark, the list empties and then becomes [4].
                    if (!isChoiceMultiple && selected.size() > 0){
                        notifyItemChanged(selected.get(0));
                        selected.clear();
                    }
                    // indexOf finds the boxed position as a value and remove then takes that
                    // index. Example: multiple choice with [3], a tap on checked row 3 unchecks it
                    // and leaves the list empty.
                    if (selected.contains(adapterPosition)) {
                        selected.remove(selected.indexOf(adapterPosition));
                    }
                    if (cbView.isChecked()) {
                        selected.add(adapterPosition);
                    }
                    if (itemClickListener != null) {
                        itemClickListener.onClick(view);
                    }
                }
            };
            cbView.setOnClickListener(redirectOnClickListener);
            return redirectOnClickListener;
        }

        RecyclerView.ViewHolder getViewHolder() {
            return viewHolder;
        }
    }

    public void setChooseType(ChoiceType chooseType) {
        this.chooseType = chooseType;
    }

    public enum ChoiceType{
        DEFAULT, MULTI_CHOICE, SINGLE_CHOICE
    }
}
