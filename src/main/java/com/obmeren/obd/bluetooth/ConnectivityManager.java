/*
 * connect reports progress 5, then picks Wi-Fi when the stored connection type equals
 * CONNECTION_TYPE_WIFI and Bluetooth otherwise. Each path reports further steps (10 and 20 on
 * Bluetooth, 35 on either once connected), closes its socket if connecting fails, and wraps the
 * open socket in an ObdSocket. Problems are thrown as the package's exception types rather than
 * returned as null.
 */
package com.obmeren.obd.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.obmeren.obd.exceptions.BluetoothOffException;
import com.obmeren.obd.exceptions.BluetoothPairException;
import com.obmeren.obd.exceptions.CannotConnectToBluetoothDeviceException;
import com.obmeren.obd.exceptions.CannotConnectToWifiDeviceException;
import com.obmeren.obd.exceptions.NoBluetoothDeviceException;
import com.obmeren.obd.service.ObdSocket;
import com.obmeren.obd.ui.activity.SettingsActivity;
import com.obmeren.obd.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Opens the socket to the ELM327 adapter chosen in the settings: Wi-Fi (IP and port) or Bluetooth
 * (the bonded device whose address is stored). Progress stays below 40, where the caller goes on.
 */
public class ConnectivityManager {

    private static final String TAG = "ConnectivityManager";
    private static final int WIFI_CONNECT_TIMEOUT_MS = 5000;
    /**
     * Once connected, a read that waits longer than 15 s throws SocketTimeoutException instead of
     * blocking forever.
     */
    private static final int WIFI_READ_TIMEOUT_MS = 15000;

    public interface ConnectionListener {
        /**
         * May throw InterruptedException, which aborts connect at that step and passes straight to
         * the caller.
         */
        void publishProgress(int progress) throws InterruptedException;
    }

    public static ObdSocket connect(Context context, ConnectionListener listener)
            throws BluetoothPairException, InterruptedException {
        listener.publishProgress(5);
        if (SettingsActivity.CONNECTION_TYPE_WIFI.equals(SettingsActivity.getConnectionType(context))) {
            return connectWifi(context, listener);
        }
        return connectBluetooth(context, listener);
    }

    private static ObdSocket connectWifi(Context context, ConnectionListener listener) throws InterruptedException {
        String ip = SettingsActivity.getWifiIp(context);
        String port = SettingsActivity.getWifiPort(context);
        Socket socket = new Socket();
        try {
            // A non-numeric port throws NumberFormatException. A port outside 0..65535 or a null
            // ip throws IllegalArgumentException. Both land in the catch below, like a refused or
            // timed-out connect.
            socket.connect(new InetSocketAddress(ip, Integer.parseInt(port.trim())), WIFI_CONNECT_TIMEOUT_MS);
            socket.setSoTimeout(WIFI_READ_TIMEOUT_MS);
        } catch (IOException | IllegalArgumentException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            // This exception is unchecked, since connectWifi declares only InterruptedException.
            throw new CannotConnectToWifiDeviceException("Cannot connect to " + ip + ":" + port, e);
        }
        Log.d(TAG, "Connected over Wi-Fi to " + ip + ":" + port);
        listener.publishProgress(35);
        return new ObdSocket(socket);
    }

    private static ObdSocket connectBluetooth(Context context, ConnectionListener listener)
            throws BluetoothPairException, InterruptedException {
        String address = SettingsActivity.getBluetoothDeviceAddress(context);
        // Checked before the adapter, so with no stored device the error is
        // NoBluetoothDeviceException even when Bluetooth is off.
        if (address == null || address.isEmpty()) {
            throw new NoBluetoothDeviceException();
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            throw new BluetoothOffException();
        }
        listener.publishProgress(10);

        BluetoothDevice device = null;
        // Only bonded devices are searched, case-insensitively by address, and with no break the
        // last match wins.
        for (BluetoothDevice bonded : adapter.getBondedDevices()) {
            if (address.equalsIgnoreCase(bonded.getAddress())) {
                device = bonded;
            }
        }
        if (device == null) {
            throw new BluetoothPairException();
        }
        listener.publishProgress(20);

        // An ongoing discovery slows the RFCOMM connect down.
        adapter.cancelDiscovery();
        // Declared outside the try, so a socket that was created but failed to connect can be
        // closed in the catch.
        BluetoothSocket socket = null;
        try {
            socket = device.createRfcommSocketToServiceRecord(BluetoothManager.MY_UUID_SECURE);
            socket.connect();
        } catch (IOException e) {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
            throw new CannotConnectToBluetoothDeviceException(e.getMessage(), e);
        }
        Log.d(TAG, "Connected over Bluetooth to " + address);
        listener.publishProgress(35);
        return new ObdSocket(socket);
    }
}
