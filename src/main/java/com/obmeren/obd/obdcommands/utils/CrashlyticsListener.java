package com.obmeren.obd.obdcommands.utils;

/**
 * Crashlytics service. Implemented as an interface due to that the library should not know about Crashlytics service (it's an external dependency).
 */
public interface CrashlyticsListener {

    /**
     * Receives every message passed to Logger.log once registered through Logger.setCrashlytics.
     */
    public void log(String message);

}
