/*
 * Callbacks for an item click and a yes-or-no rule on selecting or clearing a position.
 */
package com.alvetor.language.differentchoicelist.model.commands.listcreator;

public interface OnItemCallBackListener {

    void itemClickListener(int position);

    boolean changeRulSelectionItem(boolean isAdd, int position);
}
