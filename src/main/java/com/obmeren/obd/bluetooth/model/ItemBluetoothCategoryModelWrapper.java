/*
 * Wraps a category name as a list item model, passing an empty string as the second constructor
 * value.
 */
package com.obmeren.obd.bluetooth.model;

import com.alvetor.language.differentchoicelist.model.commands.model.ItemCommandModel;

public class ItemBluetoothCategoryModelWrapper extends ItemCommandModel {

    public ItemBluetoothCategoryModelWrapper(String name) {
        super(name,"");
    }
}
