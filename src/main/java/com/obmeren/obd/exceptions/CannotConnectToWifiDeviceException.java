/*
 * Unchecked exception for a failed Wi-Fi device connection; it extends IllegalStateException, and
 * every constructor hands message and cause to it.
 */
package com.obmeren.obd.exceptions;

public class CannotConnectToWifiDeviceException extends IllegalStateException {
    public CannotConnectToWifiDeviceException() {
        super();
    }

    public CannotConnectToWifiDeviceException(String s) {
        super(s);
    }

    public CannotConnectToWifiDeviceException(String message, Throwable cause) {
        super(message, cause);
    }

    public CannotConnectToWifiDeviceException(Throwable cause) {
        super(cause);
    }
}
