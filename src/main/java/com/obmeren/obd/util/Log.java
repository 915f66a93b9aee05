package com.obmeren.obd.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Each level method writes the message to the Crashlytics log and then passes it to logToDevice.
 */
public class Log {

    private static final String DEV_TAG = "DevRobin";

    private Log() {
        throw new IllegalAccessError("Utility class");
    }

    /**
     * Logs the exception message to Crashlytics.
     */
    public static void logCrashlyticsException(@NonNull Throwable exception) {
        // Only exception.getMessage() is logged; no stack trace is recorded.
        FirebaseCrashlytics.getInstance().log(exception.getMessage());
    }

    /**
     * Sends a verbose log message.
     *
     * @param msg The message you would like logged.
     */
    public static void v(@NonNull String tag, @NonNull String msg) {
        logToAll(tag, msg, android.util.Log.VERBOSE);
    }

    /**
     * Sends a debug log message.
     *
     * @param msg The message you would like logged.
     */
    public static void d(@NonNull String tag, @NonNull String msg) {
        logToAll(tag, msg, android.util.Log.DEBUG);
    }

    /**
     * Sends an error log message.
     *
     * @param msg The message you would like logged.
     */
    public static void e(@NonNull String tag, String msg) {
        logToAll(tag, msg, android.util.Log.ERROR);
    }

    /**
     * Sends a warning log message.
     *
     * @param msg The message you would like logged.
     */
    public static void w(@NonNull String tag, @NonNull String msg) { logToAll(tag, msg, android.util.Log.WARN);}

    /**
     * Sends an informational log message.
     *
     * @param msg The message you would like logged.
     */
    public static void i(@NonNull String tag, @NonNull String msg) { logToAll(tag, msg, android.util.Log.INFO); }

    /**
     * A null Throwable gives an empty stack trace string, leaving msg followed by a trailing
     * newline.
     */
    public static void d(@NonNull String tag, @NonNull String msg, @Nullable Throwable t) {
        logToAll(tag, msg + "\n" + android.util.Log.getStackTraceString(t), android.util.Log.DEBUG);
    }

    public static void v(@NonNull String tag, @NonNull String msg, @Nullable Throwable t) {
        logToAll(tag, msg + "\n" + android.util.Log.getStackTraceString(t), android.util.Log.VERBOSE);
    }

    public static void i(@NonNull String tag, @NonNull String msg, @Nullable Throwable t) { logToAll(tag, msg + "\n" + android.util.Log.getStackTraceString(t), android.util.Log.INFO); }

    public static void w(@NonNull String tag, @NonNull String msg, @Nullable Throwable t) { logToAll(tag, msg + "\n" + android.util.Log.getStackTraceString(t), android.util.Log.WARN); }

    public static void e(@NonNull String tag, @NonNull String msg, @Nullable Throwable t) { logToAll(tag, msg + "\n" + android.util.Log.getStackTraceString(t), android.util.Log.ERROR); }

    /**
     * Crashlytics receives msg only; the tag and level are not included.
     */
    private static void logToAll(@NonNull String tag, @NonNull String msg, int logLevel) {
        FirebaseCrashlytics.getInstance().log(msg);
        logToDevice(tag, msg, logLevel);
    }

    /**
     * logLevel 0 logs at debug and anything else at error, always under DEV_TAG with the caller's
     * tag prefixed. android.util.Log levels start at VERBOSE = 2, so passing DEBUG (3) logs as
     * error.
     */
    public static void logDevHarry(String tag, String msg, int logLevel) {
        if (logLevel == 0) {
            android.util.Log.d(DEV_TAG, tag + ": " + msg);
        } else {
            android.util.Log.e(DEV_TAG, tag + ": " + msg);
        }

    }

    private static void logToDevice(String tag, String msg, int logLevel) {}

}
