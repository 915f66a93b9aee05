/*
 * Adapts a BluetoothDevice to a list item model, using the device name and address as its two
 * values and keeping the device for later use.
 */
package com.obmeren.obd.bluetooth.model;

import android.bluetooth.BluetoothDevice;

import com.alvetor.language.differentchoicelist.model.commands.model.ItemCommandModel;

public class ItemBluetoothModelWrapper extends ItemCommandModel {

    private final BluetoothDevice device;

    public ItemBluetoothModelWrapper(BluetoothDevice device) {
        super(device.getName(), device.getAddress());
        this.device = device;

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (!(o instanceof ItemBluetoothModelWrapper)) return false;
        ItemBluetoothModelWrapper that = (ItemBluetoothModelWrapper) o;
        // Two wrappers are equal when their devices share an address, whatever their names.
        return device.getAddress().equals(that.getDevice().getAddress());

    }

    @Override
    public boolean isCustomStyle() {
        return true;
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
