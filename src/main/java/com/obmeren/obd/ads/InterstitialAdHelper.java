/*
 * Loads and shows a single interstitial ad for users of the free version who have not removed ads.
 * loadAdInterstitialBanner requests an ad asynchronously and stores it when it arrives.
 * maybeShowInterstitialAd shows it only if one is stored. Showing clears the stored ad, so each
 * successful load allows at most one display, and another load is needed before the next.
 */
package com.obmeren.obd.ads;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.obmeren.obd.data.Settings;

public class InterstitialAdHelper {

    private final Context context;
    /**
     * Null until a load succeeds, and null again after a failed load or once the ad has been
     * shown.
     */
    private InterstitialAd interstitialAd;
    public static final String AD_INTERSTITIAL_ID_TEST = "ca-app-pub-3940256099942544/1033173712";

    public InterstitialAdHelper(Context context) {
        this.context = context;
    }

    public void loadAdInterstitialBanner() {
        // Returns without loading when the app is not free or ads were removed. Any ad stored by
        // an earlier load is left as it is.
        if (!Settings.getInstance(context).isFree()
            || Settings.getInstance(context).isAdsRemoved()) {
            return;
        }
        // The test-device configuration is applied again before every request.
        MobileAdsHelper.setRequestConfiguration();
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAdLoadCallback adLoadCallback = new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                InterstitialAdHelper.this.interstitialAd = interstitialAd;

                // Set the full screen content callback to check when full screen content is done.
                InterstitialAdHelper.this.interstitialAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Don't use the interstitial ad more than once.
                            InterstitialAdHelper.this.interstitialAd = null;
                        }
                    });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                interstitialAd = null;
            }
        };

        InterstitialAd.load(
            context,
            getBannerId(MobileAdsHelper.isTestAds),
            adRequest,
            adLoadCallback);
    }

    /**
     * Does nothing when no ad is stored, for example when it is called before the load callback
     * has fired or after the ad was already shown.
     */
    public void maybeShowInterstitialAd(Activity activity) {
        if (interstitialAd != null) {
            interstitialAd.show(activity);
        }
    }

    private String getBannerId(boolean isTestAdsEnable) {
        // MobileAdsHelper.isTestAds decides between the test unit id and the fixed unit id
        // returned below.
        if (isTestAdsEnable) {
            return AD_INTERSTITIAL_ID_TEST;
        }
        return "ca-app-pub-0000000000000000/0000000000";
    }
}
