/*
 * Checks that ConnectivityManager.connect fails with the right exception for each setting it
 * cannot connect with: a Wi-Fi port nobody listens on, Bluetooth with no device address, and an
 * address of a device that is not paired.
 */
package com.obmeren.obd.bluetooth;

import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.preference.PreferenceManager;

import androidx.test.core.app.ApplicationProvider;

import com.obmeren.obd.AppHost;
import com.obmeren.obd.exceptions.BluetoothPairException;
import com.obmeren.obd.exceptions.CannotConnectToWifiDeviceException;
import com.obmeren.obd.exceptions.NoBluetoothDeviceException;
import com.obmeren.obd.ui.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

/** Job 2: the connection's failures (nothing on the Wi-Fi port, no or an unpaired Bluetooth device). */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    private final Application app = ApplicationProvider.getApplicationContext();

    @Test(expected = CannotConnectToWifiDeviceException.class)
    public void nothingListeningOnTheWifiPort() throws Exception {
        int port;
        // Binding port 0 gets a free port from the system; closing the socket at once leaves it
        // unused for the test.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        AppHost.useWifiAdapter(port);
        ConnectivityManager.connect(app, p -> { });
    }

    @Test
    public void bluetoothWithNoDeviceChosenOrTheChosenOneNotPaired() {
        // Bluetooth chosen and no device address stored yet.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(SettingsActivity.CONNECTION_LIST_KEY, SettingsActivity.CONNECTION_TYPE_BLUETOOTH).commit();
        assertThrows(NoBluetoothDeviceException.class, () -> ConnectivityManager.connect(app, p -> { }));

        // With the adapter on and an address set, the only remaining failure is that Robolectric's
        // adapter has no bonded device with that address.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        SettingsActivity.setBluetoothDeviceAddress(app, "00:11:22:33:44:55");
        assertThrows(BluetoothPairException.class, () -> ConnectivityManager.connect(app, p -> { }));
    }
}
