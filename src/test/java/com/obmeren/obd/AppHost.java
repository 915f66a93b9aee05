package com.obmeren.obd;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.obmeren.obd.bluetooth.ConnectivityManager;
import com.obmeren.obd.data.Settings;
import com.obmeren.obd.elm327.Elm327StandIn;
import com.obmeren.obd.obdcommands.commands.protocol.HeadersOnCommand;
import com.obmeren.obd.obdcommands.commands.protocol.ObdResetCommand;
import com.obmeren.obd.obdcommands.enums.ObdProtocol;
import com.obmeren.obd.obdcommands.session.Ecu;
import com.obmeren.obd.obdcommands.session.Session;
import com.obmeren.obd.service.ObdService;
import com.obmeren.obd.service.ObdSocket;
import com.obmeren.obd.ui.activity.MainActivity;
import com.obmeren.obd.ui.activity.SettingsActivity;

import org.robolectric.Robolectric;

import java.io.File;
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

    /** Texts of the shown views, one a line. */
    public static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    /** The main screen of a user who accepted the privacy policy, saw the guide and chose a profile. */
    public static MainActivity mainScreen(boolean notificationsAllowed) {
        Application app = ApplicationProvider.getApplicationContext();
        Settings.getInstance(app).setPrivacyPolicyAccepted();
        Settings.getInstance(app).setIntroShowed(true);
        Settings.getInstance(app).setBrand("Audi");
        Settings.getInstance(app).setProfile("Generic OBD-II");
        if (notificationsAllowed) {
            shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        }
        registerObdService();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the main screen's tile with this title. */
    public static void tap(MainActivity main, int title) {
        RecyclerView tiles = main.findViewById(R.id.rev_icons);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            TextView tile = tiles.getChildAt(i).findViewById(R.id.btn_main_icon);
            if (tile.getText().toString().equals(main.getString(title))) {
                tile.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no tile " + main.getString(title));
    }

    /** The stand-in adapter playing this state file, connected over Wi-Fi as the app does, its socket in ObdService. */
    public static Elm327StandIn connectService(File state, Ecu... ecus) throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        Elm327StandIn adapter = new Elm327StandIn(0, state.getPath());
        useWifiAdapter(adapter.getPort());
        ObdSocket socket = ConnectivityManager.connect(app, progress -> { });
        new ObdResetCommand().run(socket.getInputStream(), socket.getOutputStream());
        new HeadersOnCommand().run(socket.getInputStream(), socket.getOutputStream());
        Session.clean();
        Session.init(app, "test", ObdProtocol.ISO_15765_4_CAN, ecus, false);
        registerObdService().setSocket(socket);
        return adapter;
    }
}
