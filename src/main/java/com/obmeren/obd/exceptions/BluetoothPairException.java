/*
 * Checked exception whose getMessage always returns the same fixed text.
 */
package com.obmeren.obd.exceptions;

public class BluetoothPairException extends Exception {

    @Override
    public String getMessage() {
        return "No pair.";
    }
}
