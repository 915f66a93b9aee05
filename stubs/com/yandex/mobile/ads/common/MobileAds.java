// Stand-in for Yandex Mobile Ads (com.yandex.android:mobileads), which no registry here serves.
// Initialization completes at once.
package com.yandex.mobile.ads.common;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, InitializationListener listener) {
        listener.onInitializationCompleted();
    }
}
