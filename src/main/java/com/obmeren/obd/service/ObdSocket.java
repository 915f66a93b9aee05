/*
 * Wraps either a Bluetooth socket or a plain TCP socket so callers can read, write, check the
 * connection and close without knowing which transport is in use. Every method checks the
 * Bluetooth socket first and then the TCP one, and throws IllegalStateException when neither was
 * supplied.
 */
package com.obmeren.obd.service;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class ObdSocket {

    private BluetoothSocket bluetoothSocket;
    private Socket wifiSocket;

    /**
     * Leaves both sockets null, so every method of an instance built this way throws
     * IllegalStateException.
     */
    public ObdSocket() {
    }

    public ObdSocket(BluetoothSocket bluetoothSocket) {
        this.bluetoothSocket = bluetoothSocket;
    }

    public ObdSocket(Socket wifiSocket) {
        this.wifiSocket = wifiSocket;
    }

    public InputStream getInputStream() throws IOException {
        if (bluetoothSocket != null) {
            return bluetoothSocket.getInputStream();
        } else if (wifiSocket != null) {
            return wifiSocket.getInputStream();
        } else {
            throw new IllegalStateException("Socket is not setup");
        }
    }

    public OutputStream getOutputStream() throws IOException {
        if (bluetoothSocket != null) {
            return bluetoothSocket.getOutputStream();
        } else if (wifiSocket != null) {
            return wifiSocket.getOutputStream();
        } else {
            throw new IllegalStateException("Socket is not setup");
        }
    }

    /**
     * Closes the input and output streams first and swallows any error from them. It then closes
     * the socket itself, which is the only step whose exception reaches the caller, including
     * IllegalStateException when no socket was set.
     */
    public void close() throws IOException {
        try {
            InputStream inputStream = getInputStream();
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (Exception ignored) {

        }
        try {
            OutputStream outputStream = getOutputStream();
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (Exception ignored) {

        }
        if (bluetoothSocket != null) {
            bluetoothSocket.close();
        } else if (wifiSocket != null) {
            wifiSocket.close();
        } else {
            throw new IllegalStateException("Socket is not setup");
        }

    }

    public boolean isConnected() {
        if (bluetoothSocket != null) {
            return bluetoothSocket.isConnected();
        } else if (wifiSocket != null) {
            return wifiSocket.isConnected();
        } else {
            throw new IllegalStateException("Socket is not setup");
        }
    }
}
