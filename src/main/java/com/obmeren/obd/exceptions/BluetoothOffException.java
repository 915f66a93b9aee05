/*
 * Unchecked exception for the Bluetooth-off state; each constructor passes its message and cause
 * straight to IllegalStateException.
 */
package com.obmeren.obd.exceptions;

public class BluetoothOffException extends IllegalStateException {
    public BluetoothOffException() {
        super();
    }

    public BluetoothOffException(String s) {
        super(s);
    }

    public BluetoothOffException(String message, Throwable cause) {
        super(message, cause);
    }

    public BluetoothOffException(Throwable cause) {
        super(cause);
    }
}
