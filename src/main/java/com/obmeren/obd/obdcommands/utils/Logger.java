package com.obmeren.obd.obdcommands.utils;

/**
 * Crashlytics delegate. Actual means to send log to Crashlytics service is provided by the caller.
 */
public class Logger {

    private static CrashlyticsListener crashlytics;

    /**
     * Messages are dropped while no listener is set, so calls made before setup have no effect.
     */
    public static void log(String message) {
        if (crashlytics == null) {
            return;
        }

        crashlytics.log(message);
    }

    public static void setCrashlytics(CrashlyticsListener crashlytics) {
        Logger.crashlytics = crashlytics;
    }

}
