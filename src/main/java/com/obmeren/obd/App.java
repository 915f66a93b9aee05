/*
 * Wires process-wide hooks when the application starts. It stores itself for getInstance, gives
 * its context to the command library, forwards library log messages to Crashlytics, and lets
 * UnitSettings ask SettingsActivity for the chosen units.
 */
package com.obmeren.obd;

import android.app.Application;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obmeren.obd.obdcommands.utils.AppContext;
import com.obmeren.obd.obdcommands.utils.Logger;
import com.obmeren.obd.obdcommands.utils.units.Distance;
import com.obmeren.obd.obdcommands.utils.units.Speed;
import com.obmeren.obd.obdcommands.utils.units.Temperature;
import com.obmeren.obd.obdcommands.utils.units.UnitSettings;
import com.obmeren.obd.ui.activity.SettingsActivity;
import com.obmeren.obd.util.billing.BillingManager;

/**
 * The application: gives the command library its context, crash log and unit choices.
 */
public class App extends Application {

    /**
     * Null until onCreate has run.
     */
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppContext.setContext(this);
        // The Crashlytics instance is looked up on every message.
        Logger.setCrashlytics(message -> FirebaseCrashlytics.getInstance().log(message));
        // Each getter asks SettingsActivity at call time, so no unit is stored here.
        UnitSettings.setDelegate(new UnitSettings.UnitSettingsDelegate() {
            @Override
            public Speed getSpeedUnit() {
                return SettingsActivity.getSpeedUnit(App.this);
            }

            @Override
            public Distance getDistanceUnit() {
                return SettingsActivity.getDistanceUnit(App.this);
            }

            @Override
            public Temperature getTemperatureUnit() {
                return SettingsActivity.getTemperatureUnit(App.this);
            }
        });
    }

    /**
     * No manager is kept here; each call goes to BillingManager.getInstance with this application.
     */
    public BillingManager getBillingManager() {
        return BillingManager.getInstance(this);
    }
}
