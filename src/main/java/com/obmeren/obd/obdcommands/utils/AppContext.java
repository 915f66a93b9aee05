/*
 * Holds one process-wide Context in a static field; getContext returns null until setContext has
 * been called.
 */
package com.obmeren.obd.obdcommands.utils;

import android.content.Context;

/**
 * Holds application context reference.
 */
public class AppContext {

    private static Context appContext;

    public static Context getContext() {
        return appContext;
    }

    public static void setContext(Context context) {
        appContext = context;
    }

}
