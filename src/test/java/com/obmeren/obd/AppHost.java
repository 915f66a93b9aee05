package com.obmeren.obd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.test.core.app.ApplicationProvider;

import com.obmeren.obd.service.ObdService;
import com.obmeren.obd.ui.activity.SettingsActivity;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/**
 * The host's part in tests: Android creates ObdService when a screen binds it, Robolectric only
 * hands out what is registered; and the settings a user makes before connecting.
 */
public final class AppHost {
    private AppHost() {
    }

    public static ObdService registerObdService() {
        Application app = ApplicationProvider.getApplicationContext();
        ObdService service = Robolectric.buildService(ObdService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ObdService.class),
                service.onBind(new Intent(app, ObdService.class)));
        return service;
    }

    /** Points the Wi-Fi connection setting at an adapter on this machine. */
    public static void useWifiAdapter(int port) {
        PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext()).edit()
                .putString(SettingsActivity.CONNECTION_LIST_KEY, SettingsActivity.CONNECTION_TYPE_WIFI)
                .putString(SettingsActivity.PREF_WIFI_IP_KEY, "127.0.0.1")
                .putString(SettingsActivity.PREF_WIFI_PORT_KEY, String.valueOf(port))
                .commit();
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    public static void idleUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
