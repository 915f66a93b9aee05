/*
 * Unchecked exception for when no Bluetooth device is found; every constructor passes message and
 * cause to IllegalStateException.
 */
package com.obmeren.obd.exceptions;

public class NoBluetoothDeviceException extends IllegalStateException {
    public NoBluetoothDeviceException() {
        super();
    }

    public NoBluetoothDeviceException(String s) {
        super(s);
    }

    public NoBluetoothDeviceException(String message, Throwable cause) {
        super(message, cause);
    }

    public NoBluetoothDeviceException(Throwable cause) {
        super(cause);
    }
}
