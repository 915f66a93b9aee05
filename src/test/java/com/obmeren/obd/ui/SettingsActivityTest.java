/*
 * Drives SettingsActivity through its own list rows and dialogs. click finds a preference's row in
 * the root adapter and taps it, and idle runs the main looper so the dialog opens and the saved
 * value is applied. The tests assert the enabled rows, the stored connection type and port, the
 * toast for a bad port, and the demo-mode flag VehicleInfoActivity changes.
 */
package com.obmeren.obd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.ListAdapter;

import com.obmeren.obd.R;
import com.obmeren.obd.data.Settings;
import com.obmeren.obd.ui.activity.SettingsActivity;
import com.obmeren.obd.ui.activity.VehicleInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 12: the settings screen's connection type and Wi-Fi port, through its own preference dialogs; job 3's warning. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void choosingTheConnectionTypeEnablesOnlyItsCategory() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // A category reports itself disabled always; its rows follow what the code sets on it.
        Preference bluetooth = activity.findPreference(SettingsActivity.BLUETOOTH_LIST_KEY);
        Preference wifi = activity.findPreference(SettingsActivity.PREF_WIFI_IP_KEY);
        // With no stored connection type, the Bluetooth rows start enabled and the Wi-Fi rows
        // disabled.
        assertTrue(bluetooth.isEnabled());
        assertFalse(wifi.isEnabled());

        click(activity, SettingsActivity.CONNECTION_LIST_KEY);
        // In the connection-type list, item 1 is Wi-Fi and item 0 is Bluetooth, as the asserts
        // that follow show.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertTrue(wifi.isEnabled());
        assertFalse(bluetooth.isEnabled());
        assertEquals(SettingsActivity.CONNECTION_TYPE_WIFI, SettingsActivity.getConnectionType(activity));

        click(activity, SettingsActivity.CONNECTION_LIST_KEY);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        assertTrue(bluetooth.isEnabled());
        assertFalse(wifi.isEnabled());
    }

    @Test
    public void aWifiPortThatIsNotANumberIsRefused() {
        // Wi-Fi is stored before the screen is built so the port row starts enabled and opens its
        // dialog.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(SettingsActivity.CONNECTION_LIST_KEY, SettingsActivity.CONNECTION_TYPE_WIFI).commit();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        EditTextPreference port = (EditTextPreference) activity.findPreference(SettingsActivity.PREF_WIFI_PORT_KEY);

        click(activity, SettingsActivity.PREF_WIFI_PORT_KEY);
        // "35k" is not a number, so the positive button must keep the stored port.
        port.getEditText().setText("35k");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(activity.getString(R.string.no_valid_port_value), ShadowToast.getTextOfLatestToast());
        assertEquals(SettingsActivity.DEFAULT_WIFI_PORT, SettingsActivity.getWifiPort(activity));
        // The summary also shows the default port, not the refused text.
        assertEquals(SettingsActivity.DEFAULT_WIFI_PORT, port.getSummary());
    }

    @Test
    public void demoModeWarnsOnADataScreenUntilToldNotTo() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(SettingsActivity.ENABLE_EMULATOR_MODE_KEY, true).commit();
        // Only create runs: the demo-mode warning appears while the activity is created.
        Robolectric.buildActivity(VehicleInfoActivity.class).create();
        CheckBox doNotShowAgain = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.chb);
        // Ticking the dialog's checkbox alone writes the flag; no button is pressed.
        doNotShowAgain.performClick();
        assertFalse(Settings.getInstance(RuntimeEnvironment.getApplication()).isShowDemoModeWarning());
    }

    /** Taps the preference's row in the settings list. */
    private static void click(SettingsActivity activity, String key) {
        ListAdapter rows = activity.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Compared by identity, so the row index is the position of that exact Preference in
            // the adapter.
            if (rows.getItem(i) == activity.findPreference(key)) {
                // The list view itself delivers the tap to the preference, which opens its dialog;
                // the row view is not needed.
                activity.getListView().performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no row for " + key);
    }

    private static void idle() {
        // Runs the posted work: the dialog opening and the listeners reacting to a choice.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
