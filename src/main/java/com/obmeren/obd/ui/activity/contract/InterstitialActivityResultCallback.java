/*
 * Shows an interstitial ad when a launched activity returns its result. The ad is shown only if an
 * InterstitialAds instance was supplied and MobileAdsHelper reports that ads are enabled for the
 * app. Any exception thrown while showing it is logged together with the result and its stack
 * trace, and is not rethrown.
 */
package com.obmeren.obd.ui.activity.contract;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.obmeren.obd.App;
import com.obmeren.obd.util.Log;
import com.obmeren.obd.util.ads.InterstitialAds;
import com.obmeren.obd.util.ads.MobileAdsHelper;

public class InterstitialActivityResultCallback implements ActivityResultCallback<ActivityResult> {

    private static final String TAG = InterstitialActivityResultCallback.class.getName();

    private final InterstitialAds interstitialAds;

    private final AppCompatActivity activity;

    public InterstitialActivityResultCallback(InterstitialAds interstitialAds, AppCompatActivity activity) {
        this.interstitialAds = interstitialAds;
        this.activity = activity;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        // Read again on every result, so a change to the ad setting made after this callback was
        // built is still picked up.
        boolean showAds = MobileAdsHelper.isShowAds(App.getInstance());
        try {
            if (interstitialAds != null && showAds) {
                interstitialAds.maybeShowInterstitialAd(activity);
            }
        } catch (Exception e) {
            Log.e(TAG, "#onActivityResult -> result " + result + "\nException: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
