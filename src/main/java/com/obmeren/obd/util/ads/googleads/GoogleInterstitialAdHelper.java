/*
 * Loads one Google interstitial ad when MobileAdsHelper allows ads, keeps it in a field, and shows
 * it on request. Call loadAdInterstitialBanner first; maybeShowInterstitialAd does nothing until a
 * load has succeeded. The field is cleared when the ad is shown or a load fails, so each loaded ad
 * is shown once and a new load is needed for the next one.
 */
package com.obmeren.obd.util.ads.googleads;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.obmeren.obd.util.ads.InterstitialAds;
import com.obmeren.obd.util.ads.MobileAdsHelper;

public class GoogleInterstitialAdHelper implements InterstitialAds {

    public static final String AD_INTERSTITIAL_ID_TEST = "ca-app-pub-3940256099942544/1033173712";

    private InterstitialAd interstitialAd = null;

    @Override
    public void loadAdInterstitialBanner(Context context) {
        // Without ads enabled no request is made and any earlier ad stays held.
        if (!MobileAdsHelper.isShowAds(context)) { return; }

        MobileGoogleAdsHelper.setRequestConfiguration();

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAdLoadCallback interstitialAdLoadCallback = new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                // Set asynchronously on load; the callback below clears it as soon as the ad
                // appears, so it cannot be shown twice.
                interstitialAd = ad;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {interstitialAd = null;}

                    @Override
                    public void onAdDismissedFullScreenContent() {}

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {}
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) { interstitialAd = null; }
        };
        // The ad unit depends on the test-ads setting, resolved by getBannerId.
        InterstitialAd.load(context, getBannerId(MobileAdsHelper.INSTANCE.isTestAds()), adRequest, interstitialAdLoadCallback);
    }

    @Override
    public void maybeShowInterstitialAd(AppCompatActivity activity) {
        // Null means not yet loaded, already shown, or the load failed; in each case nothing is
        // shown.
        if (interstitialAd != null) {
            interstitialAd.show(activity);
        }
    }

    private String getBannerId(boolean isTestAds) {
        return isTestAds ? AD_INTERSTITIAL_ID_TEST : "ca-app-pub-0000000000000000/0000000000";
    }
}
