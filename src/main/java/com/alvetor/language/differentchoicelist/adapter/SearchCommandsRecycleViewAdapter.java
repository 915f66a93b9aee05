/*
 * Extends the command adapter with category header rows and text filtering. The given list may mix
 * plain items and categories. It is flattened into headers followed by their children for display,
 * a snapshot of that flat list is what gets searched, and the unflattened list is the template for
 * rebuilding groups. Filtering matches snapshot items by text, rebuilds grouped rows from the
 * matches, and moves stored selection positions to the matched items' new rows. It also records
 * each match with its index in the snapshot.
 */
package com.alvetor.language.differentchoicelist.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvetor.language.differentchoicelist.R;
import com.alvetor.language.differentchoicelist.model.commands.listcreator.OnItemCallBackListener;
import com.alvetor.language.differentchoicelist.model.commands.model.ItemCommandModel;
import com.alvetor.language.differentchoicelist.model.search.holder.ItemCategoryViewHolder;
import com.alvetor.language.differentchoicelist.model.search.model.ItemCategoryCommandModel;

import java.util.ArrayList;
import java.util.List;

public class SearchCommandsRecycleViewAdapter extends CommandsRecyclerViewAdapter implements Filterable {

    /**
     * The unflattened input, cast without checks; its elements are tested with instanceof before
     * use, so plain items in it are handled.
     */
    private List<ItemCategoryCommandModel> itemCategoryCommandModelList;
    /**
     * Flat snapshot of all rows before filtering; each filter run searches this, not the rows
     * currently shown.
     */
    private List<ItemCommandModel> fullModelList;
    /**
     * Rebuilt on each filter run; each entry pairs a matched item with its index in fullModelList,
     * not its row on screen.
     */
    private List<ItemCommandModelWrapper> itemCommandModeWrapperList;
    /**
     * Other rows report view type 0, which the base adapter ignores when creating holders.
     */
    private final int TYPE_ITEM_CATEGORY = 1;

    public SearchCommandsRecycleViewAdapter(int layoutRes,
                                            List<ItemCommandModel> itemCommandModelList,
                                            OnItemCallBackListener callBackListener,
                                            List<Integer> selectedItemsPositions) {
        // The base adapter gets the flattened list, so positions and selections refer to flattened
        // rows.
        super(layoutRes, initAllItemCommandModels(itemCommandModelList), callBackListener, selectedItemsPositions);
        this.fullModelList = new ArrayList<>(this.itemCommandModelList);
        this.itemCommandModeWrapperList = new ArrayList<>();
        this.itemCategoryCommandModelList = (List<ItemCategoryCommandModel>) (List) itemCommandModelList;
    }

    /**
     * Flattens the new items like the constructor and replaces the snapshot and the template with
     * them, so filtering searches the new items.
     */
    @Override
    public void updateItems(final List<ItemCommandModel> itemCommandModelList) {
        super.updateItems(initAllItemCommandModels(itemCommandModelList));
        this.fullModelList = new ArrayList<>(this.itemCommandModelList);
        this.itemCategoryCommandModelList = (List<ItemCategoryCommandModel>) (List) itemCommandModelList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM_CATEGORY) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_category_title, parent, false);
            return new ItemCategoryViewHolder(view);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_ITEM_CATEGORY) {
            ItemCategoryViewHolder itemCategoryViewHolder = (ItemCategoryViewHolder) holder;
            itemCategoryViewHolder.setData(itemCommandModelList.get(position));
            // Header rows get no click handler, so they never change the selection or reach the
            // item callback.
            holder.itemView.setOnClickListener(null);
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (itemCommandModelList.get(position) instanceof ItemCategoryCommandModel) {
            return TYPE_ITEM_CATEGORY;
        }
        return 0;
    }

    @Override
    public Filter getFilter() {
        // A new Filter per call; performFiltering runs on the Filter's worker thread and
        // publishResults on the main thread.
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The constraint must not be null. An empty one keeps every item; otherwise the
                // test is a case-insensitive substring match on the model's toString.
                final String filteredTextString = constraint.toString();
                final FilterResults results = new FilterResults();

                int iteratorPosition = 0;
                itemCommandModeWrapperList.clear();
                final List<ItemCommandModel> filteredItemCommandModels = new ArrayList<>();
                // Categories are tested too, but a category that matches only by its own text adds
                // no rows, since headers are kept only above matched children.
                for (ItemCommandModel model : fullModelList) {
                    if (filteredTextString.isEmpty() || model.toString().toLowerCase().contains(filteredTextString.toLowerCase())) {
                        filteredItemCommandModels.add(model);
                        itemCommandModeWrapperList.add(new ItemCommandModelWrapper(model, iteratorPosition));
                    }
                    // Counts every snapshot item, matched or not. Example: with snapshot [Cat, A,
                    // B] and a query matching only B, the wrapper records B with position 2.
                    iteratorPosition++;
                }
                results.values = filteredItemCommandModels;
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults results) {
                final List<ItemCommandModel> filteredItemCommandModels = (List) results.values;
                // Replaces the reference, leaving fullModelList intact. Stored selection positions
                // are moved to the new rows of their items; items filtered out lose the selection.
                final List<Integer> selected = getSelectedItemsPositions() != null ? getSelectedItemsPositions() : new ArrayList<Integer>();
                final List<ItemCommandModel> selectedModels = new ArrayList<>();
                for (Integer position : selected) {
                    // Positions beyond the rows shown before this update are dropped.
                    if (position < itemCommandModelList.size()) {
                        selectedModels.add(itemCommandModelList.get(position));
                    }
                }
                SearchCommandsRecycleViewAdapter.this.itemCommandModelList = initFilteredItemCommandModels(filteredItemCommandModels);
                selected.clear();
                for (ItemCommandModel model : selectedModels) {
                    // Rows are found with equals, so equal items map to the first. Example: [2]
                    // over rows [Cat, A, B], filtered to [Cat, B], becomes [1].
                    int row = itemCommandModelList.indexOf(model);
                    if (row >= 0) {
                        selected.add(row);
                    }
                }
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Replaces each category with its header followed by its searchable children and keeps plain
     * items. Example: [X with a, b; Y with none; c] gives [X, a, b, c]; a category without
     * children is dropped.
     */
    private static List<ItemCommandModel> initAllItemCommandModels(List<ItemCommandModel> itemCommandModelList) {
        final List<ItemCommandModel> result = new ArrayList<>();
        for (int i = 0; i < itemCommandModelList.size(); i++) {
            ItemCommandModel itemCommandModel = itemCommandModelList.get(i);
            if (itemCommandModel instanceof ItemCategoryCommandModel) {
                ItemCategoryCommandModel itemCategoryCommandModel = (ItemCategoryCommandModel) itemCommandModel;
                final List<ItemCommandModel> searchingItemCommandModelList = itemCategoryCommandModel.getSearchingItemCommandModelList();
                if (searchingItemCommandModelList.size() > 0) {
                    result.add(itemCategoryCommandModel);
                    result.addAll(searchingItemCommandModelList);
                }
            } else {
                result.add(itemCommandModel);
            }
        }
        return result;
    }

    /**
     * Walks the template in order, keeping matched plain items and, for each category, its matched
     * children under its header. Row order follows the template, not the match list; contains
     * relies on equals.
     */
    private List<ItemCommandModel> initFilteredItemCommandModels(List<ItemCommandModel> filteredItemCommandModels) {
        final List<ItemCommandModel> result = new ArrayList<>();
        for (int i = 0; i < itemCategoryCommandModelList.size(); i++) {
            ItemCommandModel itemCommandModel = itemCategoryCommandModelList.get(i);
            if (itemCommandModel instanceof ItemCategoryCommandModel) {
                ItemCategoryCommandModel itemCategoryCommandModel = (ItemCategoryCommandModel) itemCommandModel;
                final List<ItemCommandModel> searchingItemCommandModelList = itemCategoryCommandModel.getSearchingItemCommandModelList();
                final List<ItemCommandModel> intersectedList = new ArrayList<>();
                for (ItemCommandModel searchingItemCommandModel : searchingItemCommandModelList) {
                    if (filteredItemCommandModels.contains(searchingItemCommandModel)) {
                        intersectedList.add(searchingItemCommandModel);
                    }
                }
                if (intersectedList.size() > 0) {
                    result.add(itemCategoryCommandModel);
                    result.addAll(intersectedList);
                }
            } else {
                if (filteredItemCommandModels.contains(itemCommandModel)) {
                    result.add(itemCommandModel);
                }
            }
        }
        return result;
    }

    /**
     * Returns the live list, which the next filter run clears and refills.
     */
    public List<ItemCommandModelWrapper> getItemCommandModeWrapperList() {
        return itemCommandModeWrapperList;
    }

    public class ItemCommandModelWrapper {
        private ItemCommandModel itemCommandModel;
        private int position;

        ItemCommandModelWrapper(final ItemCommandModel itemCommandModel, final int position) {
            this.itemCommandModel = itemCommandModel;
            this.position = position;
        }

        /**
         * Gives the title, which need not be the text that filtering matched.
         */
        @Override
        public String toString() {
            return itemCommandModel.getTitle();
        }

        public int getPosition() {
            return position;
        }
    }
}
