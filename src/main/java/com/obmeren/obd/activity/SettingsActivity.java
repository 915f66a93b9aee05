/*
 * Builds the app's settings screen from R.xml.preferences and exposes static getters that other
 * code uses to read the same values from the default shared preferences. onCreate first routes the
 * activity through an AppCompatDelegate so a PreferenceActivity can show an AppCompat action bar.
 * It then fills each preference from stored values, wires change listeners that update summaries
 * or validate input, and launches the profile and Bluetooth screens on click. Unit lists are
 * generated from the unit enums, storing each choice as its ordinal in text form, which
 * getUnitOrdinal and the getTemperatureUnit, getDistanceUnit and getSpeedUnit getters turn back
 * into constants.
 */
package com.obmeren.obd.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;

import com.obmeren.obd.R;
import com.obmeren.obd.data.Settings;
import com.obmeren.obd.model.profile.AutoProfile;
import com.obmeren.obd.obdcommands.utils.CmdLogger;
import com.obmeren.obd.obdcommands.utils.units.Distance;
import com.obmeren.obd.obdcommands.utils.units.Speed;
import com.obmeren.obd.obdcommands.utils.units.Temperature;
import com.obmeren.obd.obdcommands.utils.units.Unit;

public class SettingsActivity extends PreferenceActivity {
    /**
     * Each key names both a preference in the screen and an entry in the default shared
     * preferences, so onCreate and the static getters below read and write the same values through
     * them.
     */
    public static final String BLUETOOTH_LIST_KEY = "bluetooth_list_preference";
    public static final String PREF_UNIT_TEMPERATURE = "pref_unit_temperature";
    public static final String PREF_UNIT_DISTANCE = "pref_unit_distance";
    public static final String PREF_UNIT_SPEED = "pref_unit_speed";
    public static final String DELETE_COMMAND_LOG_KEY = "pref_delete_log_file";
    public static final String ENABLE_EMULATOR_MODE_KEY = "enable_emulator_mode_preference";
    public static final String CONNECTION_LIST_KEY = "connection_type_pref";
    public static final String IS_WRITE_COMMAND_LOG_KEY = "pref_cmd_log";

    public static final String PREF_CATEGORY_BLUETOOTH_KEY = "pref_category_bluetooth";
    public static final String PREF_CATEGORY_WIFI_KEY = "pref_category_wifi";
    public static final String PREF_WIFI_IP_KEY = "pref_wifi_ip";
    public static final String PREF_WIFI_PORT_KEY = "pref_wifi_port";

    /**
     * Values of the connection type list; setConnectionCategoryEnabled compares the stored or
     * newly chosen value against these exactly.
     */
    public static final String CONNECTION_TYPE_WIFI = "wifi";
    public static final String CONNECTION_TYPE_BLUETOOTH = "bluetooth";
    public static final String DEFAULT_WIFI_IP = "192.168.0.10";
    public static final String DEFAULT_WIFI_PORT = "35000";
    public static final String PREF_CONNECTION_PROFILE_KEY = "connection_profile_pref";

    /**
     * Created lazily by getDelegate, so every delegate call in this class goes to one instance for
     * the activity's lifetime.
     */
    private AppCompatDelegate mDelegate;

    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // AppCompat requires the view factory to be installed and the delegate created before the
        // framework's onCreate runs, or AppCompat widget inflation and the action bar setup in
        // onPostCreate would not take effect.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);

        final PreferenceCategory wifiCategory = (PreferenceCategory) findPreference(PREF_CATEGORY_WIFI_KEY);
        final PreferenceCategory bluetoothCategory = (PreferenceCategory) findPreference(PREF_CATEGORY_BLUETOOTH_KEY);
        ListPreference connectionListPreference = (ListPreference) findPreference(CONNECTION_LIST_KEY);
        // Writes the stored type back to the list, which on a first run stores the bluetooth
        // default so the list and getConnectionType agree.
        connectionListPreference.setValue(getConnectionType(this));
        setConnectionCategoryEnabled(getConnectionType(this), bluetoothCategory, wifiCategory);
        // Runs before the new value is saved; returning true lets the list persist it, and the
        // categories are toggled from the new value rather than the stored one.
        connectionListPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String connectionType = newValue.toString();
                setConnectionCategoryEnabled(connectionType, bluetoothCategory, wifiCategory);
                return true;
            }
        });

        Preference connectionProfileButton = getPreferenceScreen().findPreference(PREF_CONNECTION_PROFILE_KEY);
        // The summary is built from the brand and profile kept in Settings, not from this
        // preference's own stored value.
        connectionProfileButton.setSummary(new AutoProfile(
                Settings.getInstance(this).getBrand(),
                Settings.getInstance(this).getProfile())
                .getEnhancedProfileForBrandName());
        connectionProfileButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent i = new Intent(SettingsActivity.this, AutoProfileActivity.class);
                // Request code 1 is the one onActivityResult checks to refresh this summary when
                // the profile screen returns.
                startActivityForResult(i, 1);
                return false;
            }
        });

        EditTextPreference wifiIpEditTextPreference = (EditTextPreference) findPreference(PREF_WIFI_IP_KEY);
        // Both text and summary come from getWifiIp, so with nothing stored they show
        // DEFAULT_WIFI_IP.
        wifiIpEditTextPreference.setText(getWifiIp(this));
        wifiIpEditTextPreference.setSummary(getWifiIp(this));
        wifiIpEditTextPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                preference.setSummary(newValue.toString());
                return true;
            }
        });

        EditTextPreference wifiPortEditTextPreference = (EditTextPreference) findPreference(PREF_WIFI_PORT_KEY);
        wifiPortEditTextPreference.setText(getWifiPort(this));
        wifiPortEditTextPreference.setSummary(getWifiPort(this));
        wifiPortEditTextPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            // Rejects any text that Integer.parseInt cannot read: for "35a" the catch shows a
            // toast and returns false, so the old port stays stored and the summary is unchanged.
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                try {
                    String value = newValue.toString();
                    Integer.parseInt(value);
                    preference.setSummary(value);
                    return true;
                } catch (NumberFormatException nfe) {
                    Toast.makeText(SettingsActivity.this, getString(R.string.no_valid_port_value), Toast.LENGTH_LONG).show();
                    return false;
                }
            }
        });

        Preference bluetoothPref = getPreferenceScreen().findPreference(BLUETOOTH_LIST_KEY);
        bluetoothPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent i = new Intent(SettingsActivity.this, BluetoothConnectionActivity.class);
                startActivity(i);
                return false;
            }
        });

        // Each call fills one unit list from its enum, so the lists follow the enum constants'
        // declaration order.
        setUnitPreference(Temperature.class, (ListPreference) getPreferenceScreen().findPreference(PREF_UNIT_TEMPERATURE));
        setUnitPreference(Distance.class, (ListPreference) getPreferenceScreen().findPreference(PREF_UNIT_DISTANCE));
        setUnitPreference(Speed.class, (ListPreference) getPreferenceScreen().findPreference(PREF_UNIT_SPEED));

        Preference deleteCmdLogPref = findPreference(DELETE_COMMAND_LOG_KEY);
        deleteCmdLogPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Removes the command log file through CmdLogger and reports the boolean result in
                // a toast; the preference itself stores nothing.
                boolean isDeleted = CmdLogger.deleteLogFile(getApplicationContext());
                if (isDeleted) {
                    Toast.makeText(getApplicationContext(), R.string.pref_delete_cmnd_log_file_toast_msg, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.txt_general_error_message, Toast.LENGTH_SHORT).show();
                }

                return false;
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);

        // Runs here, after the delegate's onPostCreate, because getSupportActionBar returns the
        // delegate's action bar.
        getSupportActionBar().setTitle(getResources().getString(R.string.txt_btn_main_menu_settings));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Sends layouts to the delegate so they are placed inside its AppCompat decor rather than
        // the framework's.
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow enabled in onPostCreate acts as back; the item is still passed on to the
        // superclass afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refreshes the summary for any result code, since it is read again from Settings rather
        // than from the returned Intent.
        if (requestCode == 1) {
            getPreferenceScreen().findPreference(PREF_CONNECTION_PROFILE_KEY).setSummary(new AutoProfile(
                    Settings.getInstance(this).getBrand(),
                    Settings.getInstance(this).getProfile())
                    .getEnhancedProfileForBrandName());
        }
    }

    private AppCompatDelegate getDelegate() {
        if (mDelegate == null) {
            mDelegate = AppCompatDelegate.create(this, null);
        }
        return mDelegate;
    }

    private void setConnectionCategoryEnabled(String connectionType, PreferenceCategory bluetoothCategory, PreferenceCategory wifiCategory) {
        // Both categories are switched off first, so a type that matches neither constant leaves
        // both disabled, and only one can ever be enabled.
        bluetoothCategory.setEnabled(false);
        wifiCategory.setEnabled(false);

        if (connectionType.equals(CONNECTION_TYPE_BLUETOOTH)) {
            bluetoothCategory.setEnabled(true);
        } else if (connectionType.equals(CONNECTION_TYPE_WIFI)) {
            wifiCategory.setEnabled(true);
        }
    }

    private <T extends Unit> void setUnitPreference(final Class<T> unitEnum, final ListPreference listPreference) {
        // getEnumConstants returns the constants in declaration order, the same order values()
        // uses in the unit getters, so a list index is also an ordinal.
        String[] units = new String[unitEnum.getEnumConstants().length];
        String[] values = new String[unitEnum.getEnumConstants().length];

        for (int i = 0; i < unitEnum.getEnumConstants().length; i++) {
            units[i] = (unitEnum.getEnumConstants()[i]).getSymbol(getApplicationContext());
            // Entry values are the indexes as text, for example "0", "1", "2" for an enum of three
            // constants, and the chosen one is what gets stored under the preference key.
            values[i] = String.valueOf(i);
        }

        listPreference.setEntries(units);
        listPreference.setEntryValues(values);
        // Selects the stored ordinal, or the first constant when nothing is stored, since
        // getUnitOrdinal defaults to "0".
        listPreference.setValueIndex(getUnitOrdinal(getApplicationContext(), listPreference.getKey()));
        listPreference.setSummary(listPreference.getEntry());
        listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The new value is the index string chosen from the entry values, for example "1",
                // which is mapped back to the constant's symbol for the summary.
                int index = Integer.valueOf(newValue.toString());
                preference.setSummary(unitEnum.getEnumConstants()[index].getSymbol(getApplicationContext()));
                return true;
            }
        });
    }

    public static void setBluetoothDeviceKey(Context context, String name) {
        // getDefaultSharedPreferencesName exists only from API 24, so older versions fall back to
        // getDefaultSharedPreferences; both paths write the same default preferences file that
        // getBluetoothDeviceName reads.
        SharedPreferences prefs = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE)
                : PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editPrefs = prefs.edit();
        editPrefs.putString(BLUETOOTH_LIST_KEY, name).apply();
    }

    private static int getUnitOrdinal(Context context, String key) {
        // Ordinals are stored as strings by the unit lists, so the value is parsed back to an int
        // here.
        return Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString(key, "0"));
    }

    public static Temperature getTemperatureUnit(Context context) {
        int ordinal = getUnitOrdinal(context, PREF_UNIT_TEMPERATURE);
        // The ordinal indexes values() directly, for example a stored "1" returns the enum's
        // second constant.
        return Temperature.values()[ordinal];
    }

    public static Distance getDistanceUnit(Context context) {
        int ordinal = getUnitOrdinal(context, PREF_UNIT_DISTANCE);
        return Distance.values()[ordinal];
    }

    public static Speed getSpeedUnit(Context context) {
        int ordinal = getUnitOrdinal(context, PREF_UNIT_SPEED);
        return Speed.values()[ordinal];
    }

    public static boolean isEmulatorModeEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(ENABLE_EMULATOR_MODE_KEY, false);
    }

    public static String getConnectionType(Context context) {
        // These getters read the default preferences and supply defaults when a key is absent:
        // bluetooth for the connection type, DEFAULT_WIFI_IP and DEFAULT_WIFI_PORT for the Wi-Fi
        // fields.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(CONNECTION_LIST_KEY, CONNECTION_TYPE_BLUETOOTH);
    }

    public static String getWifiIp(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_WIFI_IP_KEY, DEFAULT_WIFI_IP);
    }

    public static String getWifiPort(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_WIFI_PORT_KEY, DEFAULT_WIFI_PORT);
    }

    public static boolean isWriteCmdLog(Context context) {
        // Command logging defaults to on, while emulator mode above defaults to off.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(IS_WRITE_COMMAND_LOG_KEY, true);
    }

    private void showOkDialog(String title, String message) {
        // Shows a dialog whose single OK button only dismisses it.
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create().show();
    }

    public static String getBluetoothDeviceName(Context context) {
        // Returns an empty string when no device name has been saved by setBluetoothDeviceKey.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(BLUETOOTH_LIST_KEY, "");
    }
}
