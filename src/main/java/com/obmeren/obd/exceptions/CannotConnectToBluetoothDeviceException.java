/*
 * Unchecked exception for a failed Bluetooth device connection; as an IllegalStateException
 * callers need not declare it, and every constructor passes message and cause through.
 */
package com.obmeren.obd.exceptions;

public class CannotConnectToBluetoothDeviceException extends IllegalStateException {
    public CannotConnectToBluetoothDeviceException() {
        super();
    }

    public CannotConnectToBluetoothDeviceException(String s) {
        super(s);
    }

    public CannotConnectToBluetoothDeviceException(String message, Throwable cause) {
        super(message, cause);
    }

    public CannotConnectToBluetoothDeviceException(Throwable cause) {
        super(cause);
    }
}
