/*
 * Callbacks for a command list to check a count limit and switch checked mode.
 */
package com.alvetor.language.differentchoicelist.model.commands.model;

public interface OnCommandCallBackListener {
    boolean checkItemsLimit(int count);

    void changeMode(boolean isCheckedMode);

}
