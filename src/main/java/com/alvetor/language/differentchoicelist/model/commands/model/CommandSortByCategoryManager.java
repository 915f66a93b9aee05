/*
 * Maps checked-item positions between the full command list held in commands and other filtered or
 * reordered lists of the same ObdCommand objects. Each position is translated by fetching the
 * object at that index and finding it in the target list with indexOf, so matching depends on
 * ObdCommand equality and the first equal entry wins. The constructor builds and caches the
 * standard list at once. getNewSelectedItemsPositions calls getSelectedItemsPositions to merge a
 * selection made in a sub-list back into positions in commands.
 */
package com.alvetor.language.differentchoicelist.model.commands.model;

import com.obmeren.obd.obdcommands.commands.ObdCommand;

import java.util.ArrayList;
import java.util.List;

public class CommandSortByCategoryManager {
    /**
     * Master list that all positions handled by the instance methods refer to, kept as the exact
     * instance passed to the constructor.
     */
    private final List<ObdCommand> commands;
    private List<ObdCommand> commandCategoryStandardList;
    private List<ObdCommand> commandCategoryFuelList;
    private List<ObdCommand> commandEnhancedPIDList;
    private List<ObdCommand> commandCategoryTripList;
    private List<Integer> checkedItemPositionsForCommands;

    public CommandSortByCategoryManager(List<ObdCommand> commands, List<Integer> checkedItemPositionsForCommands) {
        this.commands = commands;
        this.checkedItemPositionsForCommands = checkedItemPositionsForCommands;
        getCommandListByCategoryStandard();
    }

    /**
     * Translates positions from oldList to newList in the order they appear in checked; positions
     * past the end of oldList and objects absent from newList are dropped. For example, checked
     * [0,2], oldList [A,B,C] and newList [C,A] give [1,0].
     */
    public static List<Integer> customCheckedItemPositionsForList(List<Integer> checked, List<ObdCommand> oldList, List<ObdCommand> newList) {
        List<Integer> res = new ArrayList<>(checked.size());
        for (int i = 0; i < checked.size(); i++) {
            if (checked.get(i) < oldList.size()) {
                Integer position = newList.indexOf(oldList.get(checked.get(i)));
                if (position >= 0) {
                    res.add(position);
                }
            }
        }
        return res;
    }

    /**
     * Builds the list only once; later calls return the same cached instance, so changes a caller
     * makes to it persist.
     */
    public List<ObdCommand> getCommandListByCategoryStandard() {
        if (commandCategoryStandardList != null) {
            return commandCategoryStandardList;
        }
        commandCategoryStandardList = checkContainsCommands(new ArrayList<>(commands));
        return commandCategoryStandardList;
    }

    /**
     * Same translation as customCheckedItemPositionsForList with commands as the source list. A
     * null newList returns checked itself, not a copy.
     */
    public List<Integer> getSelectedItemsPositions(final List<Integer> checked, List<ObdCommand> newList) {
        if (newList == null) {
            return checked;
        }
        List<Integer> res = new ArrayList<>();
        for (int i = 0; i < checked.size(); i++) {
            if(checked.get(i) < commands.size()) {
                Integer position = newList.indexOf(commands.get(checked.get(i)));
                if (position >= 0) {
                    res.add(position);
                }
            }
        }
        return res;
    }

    /**
     * Merges a sub-list selection into master positions and removes entries from oldChecked in
     * place, so the caller's list changes. For example, commands [A,B,C,D], newList [B,D],
     * oldChecked [0,1] and checked [1]: B is old-checked but not checked, so 1 is removed, then D
     * adds 3, giving [0,3].
     */
    public List<Integer> getNewSelectedItemsPositions(List<Integer> checked, List<Integer> oldChecked, List<ObdCommand> newList) {
        if (newList == null) {
            return null;
        }
        List<Integer> oldCheckedInNewList = getSelectedItemsPositions(oldChecked, newList);
        for (int i = 0; i < oldCheckedInNewList.size(); i++) {
            Integer position = oldCheckedInNewList.get(i);
            if (!checked.contains(position)) {
                ObdCommand command = newList.get(position);
                // Integer.valueOf makes remove drop the matching value instead of the element at
                // that index.
                oldChecked.remove(Integer.valueOf(commands.indexOf(command)));
            }
        }
        List<Integer> res = new ArrayList<>(oldChecked);
        // Each entry of checked must be a valid index into newList, or get throws.
        for (int i = 0; i < checked.size(); i++) {
            ObdCommand command = newList.get(checked.get(i));
            Integer position = commands.indexOf(command);
            if (position >= 0 && !res.contains(position)) {
                res.add(position);
            }
        }
        return res;
    }

    /**
     * Keeps only the entries of commandsIn that commands also contains, preserving their order.
     */
    private List<ObdCommand> checkContainsCommands(final List<ObdCommand> commandsIn) {
        List<ObdCommand> commandList = new ArrayList<>();
        for (ObdCommand cmd : commandsIn
        ) {
            if (commands.contains(cmd)) {
                commandList.add(cmd);
            }
        }
        return commandList;
    }

    public List<Integer> getCheckedItemPositionsForCommands() {
        return checkedItemPositionsForCommands;
    }

    public List<ObdCommand> getCommands() {
        return commands;
    }

    public void setCheckedItemPositionsForCommands(List<Integer> checkedItemPositionsForCommands) {
        this.checkedItemPositionsForCommands = checkedItemPositionsForCommands;
    }
}
