/*
 * Drives the app's start-up under Robolectric: the splash screen's privacy dialog, the main
 * screen's tiles, connecting from a tile to a local TCP device, choosing the active ECU, the exit
 * prompt, and the error dialog shown when a device answers every command with "?". Each connecting
 * test sets a port with AppHost.useWifiAdapter, opens the main screen, taps a tile and calls
 * connect(). connect() confirms the latest dialog and idles until an activity starts or another
 * dialog replaces the question. adapter() writes the car's state into the per-test TemporaryFolder
 * and starts an Elm327StandIn on it.
 */
package com.obmeren.obd.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.obmeren.obd.AppHost;
import com.obmeren.obd.R;
import com.obmeren.obd.elm327.Elm327StandIn;
import com.obmeren.obd.obdcommands.session.Session;
import com.obmeren.obd.ui.dialog.DefaultDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/** Job 1, 2, 4 and 19 from the launcher: privacy gate, main screen, connecting from a tile, ECU choice, exit. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * JUnit creates a fresh folder before each test and deletes it afterwards, so the fixed name
     * car.txt used by adapter() never clashes between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = ApplicationProvider.getApplicationContext();

    @Test
    public void privacyPolicyGatesTheFirstStart() {
        AppHost.registerObdService();
        SplashActivity declined = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Declining must finish the splash screen without starting any activity, as the next two
        // assertions check.
        answerPrivacyPolicy(R.id.btn_decline);
        assertTrue(declined.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        Robolectric.buildActivity(SplashActivity.class).setup();
        // Accepting starts an intent, which is fed into a new splash screen as a restart of the
        // app would be.
        answerPrivacyPolicy(R.id.btn_accept);
        Intent restart = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(SplashActivity.class, restart).setup();
        // Moves the looper's clock two seconds ahead so posts delayed within that time run; the
        // move to the main screen has to happen within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        RecyclerView tiles = activity.findViewById(R.id.rev_icons);
        assertEquals(8, tiles.getAdapter().getItemCount());
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the user guide on the first start
    }

    @Test
    public void vehicleInfoTileConnectsAndOpensVehicleInfo() throws Exception {
        // try-with-resources closes the adapter even when an assertion fails.
        try (Elm327StandIn adapter = adapter()) {
            AppHost.useWifiAdapter(adapter.getPort());
            MainActivity main = AppHost.mainScreen(true);
            AppHost.tap(main, R.string.txt_btn_main_menu_vehicle_information);
            Intent next = connect();
            assertEquals(VehicleInfoActivity.class.getName(), next.getComponent().getClassName());

            VehicleInfoActivity info = Robolectric.buildActivity(VehicleInfoActivity.class, next).setup().get();
            // Count 1 picks the singular form and fills in 1, matching the one stored code, P0133,
            // in the state file.
            String oneCode = app.getResources().getQuantityString(R.plurals.dct_number, 1, 1);
            AppHost.idleUntil(() -> AppHost.texts(info.getWindow().getDecorView()).contains(oneCode), 20000);
        }
    }

    @Test
    public void ecuTileChoosesTheActiveEcuAndExitAsksFirst() throws Exception {
        try (Elm327StandIn adapter = adapter()) {
            AppHost.useWifiAdapter(adapter.getPort());
            MainActivity main = AppHost.mainScreen(true);
            AppHost.tap(main, R.string.txt_btn_main_menu_ecu);
            connect();
            AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
            assertArrayEquals(new String[]{"ECU-7E8", "ECU-7E9"}, Session.getInstance().getEcuNames());
            assertEquals(2, choose.getListView().getCount());
            // Clicking row 1 chooses ECU-7E9, so the session's active position becomes 1.
            shadowOf(choose.getListView()).performItemClick(1);
            assertEquals(1, Session.getInstance().getActiveEcuPosition());

            // Back does not finish the screen at once; idle() lets the fragment manager add the
            // confirm dialog before it is looked up by tag.
            main.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(main.isFinishing());
            DefaultDialog exit = (DefaultDialog) main.getSupportFragmentManager().findFragmentByTag(DefaultDialog.TAG);
            ((AlertDialog) exit.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(main.isFinishing());
        }
    }

    @Test
    public void noBluetoothDeviceOpensTheBluetoothScreen() throws Exception {
        // This test sets no Wi-Fi port, and the read-codes tile's connect is expected to end on
        // the Bluetooth screen.
        MainActivity main = AppHost.mainScreen(true);
        AppHost.tap(main, R.string.txt_btn_main_menu_read_dtc);
        assertEquals(BluetoothConnectionActivity.class.getName(), connect().getComponent().getClassName());
    }

    @Test
    public void aDeviceThatMisunderstandsTheResetEndsTheConnectWithTheRetryDialog() throws Exception {
        // Port 0 lets the system pick a free port, which is handed to the app through
        // getLocalPort.
        try (ServerSocket device = new ServerSocket(0)) {
            // A minimal device: it reads bytes until the connection closes and answers each
            // carriage return, the end of a command, with "?" and the prompt ">". The IOException
            // from a closed socket ends the thread quietly.
            new Thread(() -> {
                try (Socket client = device.accept()) {
                    for (int c; (c = client.getInputStream().read()) != -1; ) {
                        if (c == '\r') {
                            client.getOutputStream().write("?\r\r>".getBytes());
                        }
                    }
                } catch (IOException ignored) {
                }
            }).start();
            AppHost.useWifiAdapter(device.getLocalPort());
            MainActivity main = AppHost.mainScreen(true);
            AppHost.tap(main, R.string.txt_btn_main_menu_vehicle_information);
            // No screen opens, so connect() returns null; its wait ends once the latest dialog is
            // neither the question nor a showing progress dialog.
            assertNull(connect());
            assertEquals(app.getString(R.string.text_obd_connection_error) + " MCE\n"
                    + app.getString(R.string.text_obd_command_failure_utc_description),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
    }

    private Elm327StandIn adapter() throws Exception {
        // newFile throws when the name already exists, so adapter() can run only once per test.
        File state = tmp.newFile("car.txt");
        // Two ECUs: 7E8 with one stored code and a VIN, and 7E9; they show up as ECU-7E8 and
        // ECU-7E9 in the chooser test.
        Files.write(state.toPath(), Arrays.asList("protocol 6", "ecu 7E8", "pid 7E8 01 00 07 E5 00", "pid 7E8 2F 99",
                "stored 7E8 P0133", "vin 7E8 1G1JC5444R7252367", "ecu 7E9", "pid 7E9 01 00 04 00 00"));
        return new Elm327StandIn(0, state.getPath());
    }

    private void answerPrivacyPolicy(int button) {
        // Ticks the policy's check box before pressing the given button.
        Dialog policy = ShadowDialog.getLatestDialog();
        ((CheckBox) policy.findViewById(R.id.chb)).setChecked(true);
        policy.findViewById(button).performClick();
    }

    /** Answers yes to "connect to the vehicle?" and returns the screen opened once connected. */
    private Intent connect() {
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A one-slot array lets the lambda store the intent, since a lambda cannot assign a local
        // variable.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the first non-null intent must
        // be kept in next[0] or the return would give null.
        AppHost.idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                || ShadowDialog.getLatestDialog() != ask && !isProgressShowing(), 20000);
        return next[0];
    }

    /**
     * True only for a ProgressDialog that is still showing, so connect() keeps waiting while
     * progress is shown.
     */
    private static boolean isProgressShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof android.app.ProgressDialog && dialog.isShowing();
    }

}
