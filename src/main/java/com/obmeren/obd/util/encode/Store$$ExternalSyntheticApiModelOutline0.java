/*
 * Static helpers, each passing its arguments unchanged to one platform constructor or method and
 * returning what that call returns.
 */
package com.obmeren.obd.util.encode;

import android.app.Notification;
import android.app.NotificationChannel;
import android.security.keystore.KeyGenParameterSpec;

import com.obmeren.obd.service.ObdService;
import com.obmeren.obd.ui.activity.MainActivity;

public final class Store$$ExternalSyntheticApiModelOutline0 {
    public static NotificationChannel m(String str, CharSequence charSequence, int i) {
        return new NotificationChannel(str, charSequence, i);
    }

    /**
     * i2 is passed through as the foreground service type argument of startForeground.
     */
    public static void m(ObdService obdService, int i, Notification notification, int i2) {
        obdService.startForeground(i, notification, i2);
    }

    public static boolean m(MainActivity mainActivity, String str) {
        return mainActivity.shouldShowRequestPermissionRationale(str);
    }

    public static KeyGenParameterSpec.Builder m(String str, int i) {
        return new KeyGenParameterSpec.Builder(str, i);
    }

    public static void m() {}

    public static void m$1() {}
}
