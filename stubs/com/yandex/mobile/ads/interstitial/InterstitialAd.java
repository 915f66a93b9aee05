// Stand-in for Yandex Mobile Ads (com.yandex.android:mobileads), which no registry here serves.
// show() shows nothing: the ad counts as shown and closed at once.
package com.yandex.mobile.ads.interstitial;

import android.app.Activity;

public class InterstitialAd {
    InterstitialAd() {
    }

    public void setAdEventListener(InterstitialAdEventListener listener) {
    }

    public void show(Activity activity) {
    }
}
