/*
 * Shows the app's preference screen from R.xml.preferences and offers static getters that other
 * code uses to read the same values from the default SharedPreferences. onCreate fills each
 * preference from its stored value, sets its summary, and attaches listeners that keep summaries
 * and the enabled connection category in step as the user edits. An AppCompatDelegate gives this
 * plain PreferenceActivity an action bar, so the delegate's onCreate and onPostCreate run
 * alongside the activity's own. Unit lists store the index of an enum constant as a string, and
 * the unit getters turn that index back into the constant.
 */
package com.obmeren.obd.ui.activity;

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

/**
 * Application Settings activity
 */
public class SettingsActivity extends PreferenceActivity {
    /**
     * Keys passed to findPreference, so they must match the keys declared in R.xml.preferences, or
     * the lookups in onCreate return null.
     */
    public static final String PREF_CATEGORY_BLUETOOTH_KEY = "pref_category_bluetooth";
    public static final String PREF_CATEGORY_WIFI_KEY = "pref_category_wifi";

    /**
     * Values stored under CONNECTION_LIST_KEY; setConnectionCategoryEnabled compares against
     * these, and any other value leaves both categories disabled.
     */
    public static final String CONNECTION_TYPE_BLUETOOTH = "bluetooth";
    public static final String CONNECTION_TYPE_WIFI = "wifi";

    public static final String CONNECTION_LIST_KEY = "connection_type_pref";
    public static final String PREF_CONNECTION_PROFILE_KEY = "connection_profile_pref";
    public static final String BLUETOOTH_LIST_KEY = "bluetooth_list_preference";
    public static final String PREF_WIFI_IP_KEY = "pref_wifi_ip";
    public static final String PREF_WIFI_PORT_KEY = "pref_wifi_port";
    public static final String PREF_UNIT_TEMPERATURE = "pref_unit_temperature";
    public static final String PREF_UNIT_DISTANCE = "pref_unit_distance";
    public static final String PREF_UNIT_SPEED = "pref_unit_speed";
    public static final String ENABLE_EMULATOR_MODE_KEY = "enable_emulator_mode_preference";
    public static final String DELETE_COMMAND_LOG_KEY = "pref_delete_log_file";
    public static final String IS_WRITE_COMMAND_LOG_KEY = "pref_cmd_log";

    /**
     * Defaults returned by getWifiPort and getWifiIp when nothing is stored; they are strings
     * because EditTextPreference stores text.
     */
    public static final String DEFAULT_WIFI_PORT = "35000";
    public static final String DEFAULT_WIFI_IP = "192.168.0.10";

    /**
     * Created on first use by getDelegate and reused for every later call.
     */
    private AppCompatDelegate mDelegate;
    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // AppCompat requires its view factory to be installed before super.onCreate inflates
        // anything.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        final PreferenceCategory wifiCategory = (PreferenceCategory) findPreference(PREF_CATEGORY_WIFI_KEY);
        final PreferenceCategory bluetoothCategory = (PreferenceCategory) findPreference(PREF_CATEGORY_BLUETOOTH_KEY);

        ListPreference connectionPref = (ListPreference) findPreference(CONNECTION_LIST_KEY);
        // Syncs the list with the stored type, which is bluetooth when nothing has been saved yet.
        connectionPref.setValue(getConnectionType(this));
        setConnectionCategoryEnabled(getConnectionType(this), bluetoothCategory, wifiCategory);

        connectionPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String value = newValue.toString();

                // The listener runs before the new value is saved, so it uses newValue instead of
                // reading preferences; returning true lets the change persist.
                setConnectionCategoryEnabled(value, bluetoothCategory, wifiCategory);

                return true;
            }
        });

        Preference connectionProfilePref = getPreferenceScreen().findPreference(PREF_CONNECTION_PROFILE_KEY);
        // The summary is derived from the brand and profile held by Settings; onActivityResult
        // rebuilds it the same way after the profile screen closes.
        connectionProfilePref.setSummary(new AutoProfile(Settings.getInstance(this).getBrand(), Settings.getInstance(this).getProfile()).getEnhancedProfileForBrandName());
        connectionProfilePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent autoProfileActivity = new Intent(SettingsActivity.this, AutoProfileActivity.class);
                // The request code is matched in onActivityResult to refresh the profile summary.
                startActivityForResult(autoProfileActivity, AutoProfileActivity.AUTO_PROFILE_REQUEST_CODE);
                // Returning false reports the click as not consumed.
                return false;
            }
        });

        EditTextPreference wifiIpValuePreference = (EditTextPreference) findPreference(PREF_WIFI_IP_KEY);
        // Text and summary both show the stored IP, or the default when none is stored.
        wifiIpValuePreference.setText(getWifiIp(this));
        wifiIpValuePreference.setSummary(getWifiIp(this));
        wifiIpValuePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Any text is accepted as the IP; only the summary is updated.
                preference.setSummary(newValue.toString());
                return true;
            }
        });

        EditTextPreference wifiPortValuePreference = (EditTextPreference) findPreference(PREF_WIFI_PORT_KEY);
        wifiPortValuePreference.setText(getWifiPort(this));
        wifiPortValuePreference.setSummary(getWifiPort(this));
        wifiPortValuePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Only parsing is checked: "35000" is accepted, while "abc" throws, shows a toast
                // and returns false so the old value stays; any value that parses as an int,
                // negatives included, is accepted.
                try {
                    String portStr = newValue.toString();
                    // validates that the port is a number
                    Integer.parseInt(portStr);
                    preference.setSummary(portStr);
                    return true;
                } catch (NumberFormatException ex) {
                    Toast.makeText(SettingsActivity.this, getString(R.string.no_valid_port_value), Toast.LENGTH_LONG).show();
                }
                return false;
            }
        });

        Preference bluetoothListPref = getPreferenceScreen().findPreference(BLUETOOTH_LIST_KEY);
        bluetoothListPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent bluetoothConnActivity = new Intent(SettingsActivity.this, BluetoothConnectionActivity.class);
                startActivity(bluetoothConnActivity);
                return false;
            }
        });
        // Each unit list is built from its enum's constants, with the stored index selecting the
        // current one.
        setUnitPreference(Temperature.class, (ListPreference) getPreferenceScreen().findPreference(PREF_UNIT_TEMPERATURE));
        setUnitPreference(Distance.class, (ListPreference) getPreferenceScreen().findPreference(PREF_UNIT_DISTANCE));
        setUnitPreference(Speed.class, (ListPreference) getPreferenceScreen().findPreference(PREF_UNIT_SPEED));

        Preference deleteLogPref = getPreferenceScreen().findPreference(DELETE_COMMAND_LOG_KEY);
        deleteLogPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // deleteLogFile reports success as a boolean, which picks the success toast or the
                // generic error toast.
                if (CmdLogger.deleteLogFile(getApplicationContext())) {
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
        // The action bar comes from the delegate, which must have run its onPostCreate before this
        // call.
        getSupportActionBar().setTitle(getResources().getString(R.string.txt_btn_main_menu_settings));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

    }

    /**
     * Routing the layout through the delegate lets AppCompat wrap it with its action bar decor.
     */
    @Override
    public void setContentView(int layoutResID) {
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like back; the item is still passed on to super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The summary is refreshed whatever resultCode is, because it is rebuilt from the values
        // Settings holds now.
        if (requestCode == AutoProfileActivity.AUTO_PROFILE_REQUEST_CODE) {
            getPreferenceScreen().findPreference(PREF_CONNECTION_PROFILE_KEY).setSummary(new AutoProfile(Settings.getInstance(SettingsActivity.this).getBrand(), Settings.getInstance(SettingsActivity.this).getProfile()).getEnhancedProfileForBrandName());
        }
    }

    private AppCompatDelegate getDelegate() {
        if (mDelegate == null) {
            mDelegate = AppCompatDelegate.create(this, null);
        }
        return mDelegate;
    }



    private void setConnectionCategoryEnabled(final String value, final PreferenceCategory bluetoothCategory, final PreferenceCategory wifiCategory) {
        // Both are disabled first so that at most one category ends up enabled.
        bluetoothCategory.setEnabled(false);
        wifiCategory.setEnabled(false);
        if (value.equals(CONNECTION_TYPE_BLUETOOTH)) {
            bluetoothCategory.setEnabled(true);
        } else if (value.equals(CONNECTION_TYPE_WIFI)) {
            wifiCategory.setEnabled(true);
        }
    }

    /**
     * Entries are the constants' symbols and entry values are their indices as strings, so with
     * two constants the values are "0" and "1"; since the stored value is a position, reordering
     * an enum's constants changes what saved values mean.
     */
    private <T extends Unit> void setUnitPreference(final Class<T> unitEnum, ListPreference unitPreference) {
        String[] unitEntries = new String[unitEnum.getEnumConstants().length];
        String[] unitEntryValues = new String[unitEnum.getEnumConstants().length];
        for (int i = 0; i < unitEnum.getEnumConstants().length; i++) {
            unitEntries[i] = unitEnum.getEnumConstants()[i].getSymbol(getApplicationContext());
            unitEntryValues[i] = String.valueOf(i);

        }
        unitPreference.setEntries(unitEntries);
        unitPreference.setEntryValues(unitEntryValues);
        unitPreference.setValueIndex(getUnitOrdinal(getApplicationContext(), unitPreference.getKey()));

        // getEntry reads the entry selected by setValueIndex, so the summary shows its symbol.
        unitPreference.setSummary(unitPreference.getEntry());

        unitPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // newValue is the entry value, that is the index string, which maps straight back
                // to the constant.
                int pos = Integer.valueOf(newValue.toString());
                preference.setSummary(unitEnum.getEnumConstants()[pos].getSymbol(getApplicationContext()));
                return true;

            }
        });
    }

    /**
     * Stores the chosen device address under BLUETOOTH_LIST_KEY in the default preferences file,
     * where getBluetoothDeviceAddress reads it. apply() updates memory at once and writes the file in
     * the background.
     */
    public static void setBluetoothDeviceAddress(Context ctx, String address) {
        // On API 24+ the default preferences file is opened explicitly by name
        SharedPreferences sharedPrefs = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                ctx.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(ctx), Context.MODE_PRIVATE) : PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
        prefsEditor.putString(BLUETOOTH_LIST_KEY, address).apply();
    }

    /**
     * An unset key yields "0", the first constant; a stored non-numeric string makes
     * Integer.valueOf throw NumberFormatException.
     */
    private static int getUnitOrdinal(Context ctx, String units) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        String ordinalStr = prefs.getString(units, "0");
        return Integer.valueOf(ordinalStr);
    }

    public static Temperature getTemperatureUnit(Context ctx) {
        int ordinal = getUnitOrdinal(ctx, PREF_UNIT_TEMPERATURE);
        // The stored index is used directly, so it must be less than the number of constants or
        // the array access throws.
        return Temperature.values()[ordinal];
    }

    public static Distance getDistanceUnit(Context ctx) {
        int ordinal = getUnitOrdinal(ctx, PREF_UNIT_DISTANCE);
        return Distance.values()[ordinal];
    }

    public static Speed getSpeedUnit(Context ctx) {
        int ordinal = getUnitOrdinal(ctx, PREF_UNIT_SPEED);
        return Speed.values()[ordinal];
    }

    /**
     * Emulator mode is off unless the user enabled it.
     */
    public static boolean isEmulatorModeEnabled(final Context ctx) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return sharedPrefs.getBoolean(ENABLE_EMULATOR_MODE_KEY, false);
    }

    public static String getConnectionType(Context ctx) {
        // Bluetooth is the connection type when none has been chosen.
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString(CONNECTION_LIST_KEY, CONNECTION_TYPE_BLUETOOTH);
    }

    public static String getWifiIp(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString(PREF_WIFI_IP_KEY, DEFAULT_WIFI_IP);
    }

    public static String getWifiPort(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString(PREF_WIFI_PORT_KEY, DEFAULT_WIFI_PORT);
    }

    public static boolean isWriteCmdLog(Context ctx) {
        // Command logging is on unless the user has turned it off.
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(IS_WRITE_COMMAND_LOG_KEY, true);
    }

    /**
     * Builds a dialog whose only button, OK, dismisses it.
     */
    private void showOkDialog(String title, String msg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(SettingsActivity.this);
        dialog.setTitle(title).setMessage(msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        dialog.create().show();
    }

    public static String getBluetoothDeviceAddress(Context ctx) {
        // Returns an empty string when no address has been stored.
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString(BLUETOOTH_LIST_KEY, "");
    }

}
