/*
 * Single no-argument callback signalling that items were updated.
 */
package com.alvetor.language.differentchoicelist.model.commands.listcreator;

public interface OnUpdateItemsListener {
    void onUpdateItems();
}
