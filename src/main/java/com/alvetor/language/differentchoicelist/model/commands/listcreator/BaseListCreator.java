/*
 * Base for list creators: setItems builds a CommandsRecyclerViewAdapter and keeps the given
 * checked positions, and the class answers the adapter's selection-rule callback. Subclasses
 * supply click handling and updateDescription. getSelectedItemsPositions syncs the stored
 * positions from the adapter: multiple choice replaces them, while single choice appends and
 * removes duplicates in order. getCommandTitle joins the titles of the selected items.
 */
package com.alvetor.language.differentchoicelist.model.commands.listcreator;

import com.alvetor.language.differentchoicelist.adapter.CommandsRecyclerViewAdapter;
import com.alvetor.language.differentchoicelist.model.commands.model.ItemCommandModel;
import com.alvetor.language.differentchoicelist.model.profileCommands.OnEnhanceProfilesCallBackListener;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public abstract class BaseListCreator implements OnItemCallBackListener, OnItemsCreatorListener {

    protected final int layoutRes;
    protected CommandsRecyclerViewAdapter adapter;
    /**
     * Null until setItems is called, which stores the given list object as it is.
     */
    protected List<Integer> checkedItemsPositions = null;
    /**
     * Subtracted from the checked count in the multiple-choice limit check; with the default 0,
     * every checked position counts.
     */
    protected int checkedItemsCount;
    private CommandsRecyclerViewAdapter.ChoiceType choiceType;
    protected OnEnhanceProfilesCallBackListener onCommandCallBackListener;

    public BaseListCreator(int layoutRes) {
        this.layoutRes = layoutRes;
        this.choiceType = CommandsRecyclerViewAdapter.ChoiceType.DEFAULT;
    }

    @Override
    public void setItems(List<ItemCommandModel> commandModelList, List<Integer> selectedItemsPositions, OnItemCallBackListener callBackListener) {
        // Each call replaces the adapter with a new one built from the given items, positions and
        // click listener.
        this.checkedItemsPositions = selectedItemsPositions;
        this.adapter = new CommandsRecyclerViewAdapter(layoutRes, commandModelList, callBackListener, selectedItemsPositions);
    }

    @Override
    public void onUpdateItems(List<ItemCommandModel> commandModels) {
        if (adapter != null)
            adapter.updateItems(commandModels);
    }

    @Override
    public boolean changeRulSelectionItem(boolean add, int position) {
        if (checkedItemsPositions == null)
            return false;
        if (add) {
            return checkedItemsPositions.size() != 0 && checkedItemsPositions.contains(position);
        } else {
            return !checkedItemsPositions.contains(position);
        }
    }

    /**
     * The count sent to the listener is checked positions minus checkedItemsCount for multiple
     * choice, and the adapter's selection size otherwise; on refusal the adapter resets that
     * position. Without a listener it returns false and leaves the adapter alone, and with a
     * listener the adapter must be non-null.
     */
    protected boolean checkItemsLimit(int position) {
        if (onCommandCallBackListener != null) {
            boolean isCondition;
            if (adapter.isChoiceMultiple()) {
                isCondition = onCommandCallBackListener.checkItemsLimit((checkedItemsPositions.size() - checkedItemsCount));
            } else
                isCondition = onCommandCallBackListener.checkItemsLimit((adapter.getSelectedItemsPositions().size()));
            if (!isCondition)
                adapter.resetSelection(position);
            return isCondition;
        }
        return false;
    }

    /**
     * Joins selected titles with ", " and skips positions beyond the item list: selected [0, 3]
     * with two items gives only the first title; no adapter or no selection gives "".
     */
    public String getCommandTitle() {
        final StringBuilder value = new StringBuilder();
        if (adapter != null) {
            List<Integer> selectedItemsPositions = adapter.getSelectedItemsPositions();
            if (selectedItemsPositions != null && selectedItemsPositions.size() > 0) {
                String comma = "";
                for (int i = 0; i < selectedItemsPositions.size(); i++) {
                    int position = selectedItemsPositions.get(i);
                    if (adapter.getItemCommandModelList().size() > position) {
                        value.append(comma).append(adapter.getItemCommandModelList().get(position).getTitle());
                        comma = ", ";
                    }
                }
            }
        }
        return value.toString();
    }

    /**
     * Hook for subclasses to supply the positions that getSelectedItemsPositions syncs from.
     */
    protected List<Integer> getSelectedItemsPositionsForCategory() {
        return adapter.getSelectedItemsPositions();
    }

    public List<Integer> getSelectedItemsPositions() {
        if (adapter != null) {
            List<Integer> selectedItemsPositions = getSelectedItemsPositionsForCategory();
            // With no current selection, the stored list is returned unchanged; it may be null if
            // setItems received null.
            if (selectedItemsPositions == null || selectedItemsPositions.size() == 0) {
                return checkedItemsPositions;
            }
            if (adapter.isChoiceMultiple()) {
                this.checkedItemsPositions = selectedItemsPositions;
            } else {
                // Appends into the stored list object itself, so that list must be non-null and
                // modifiable: checked [1, 4] with selection [4] becomes [1, 4, 4] and then [1, 4];
                // with selection [2] it becomes [1, 4, 2].
                this.checkedItemsPositions.addAll(this.checkedItemsPositions.size(), selectedItemsPositions);
                this.checkedItemsPositions = new ArrayList<>(new LinkedHashSet<>(this.checkedItemsPositions));
            }
        }
        return this.checkedItemsPositions;
    }

    public CommandsRecyclerViewAdapter getAdapter() {
        return adapter;
    }

    public CommandsRecyclerViewAdapter.ChoiceType getChoiceType() {
        return choiceType;
    }

    public void setChoiceType(CommandsRecyclerViewAdapter.ChoiceType choiceType) {
        this.choiceType = choiceType;
    }

    public void setOnCommandCallBackListener(OnEnhanceProfilesCallBackListener onCommandCallBackListener) {
        this.onCommandCallBackListener = onCommandCallBackListener;
    }

    /**
     * Lets each subclass set its row's description text, for example the joined titles from
     * another creator.
     */
    public abstract void updateDescription(String description);
}
