package com.obmeren.obd.util.ads

import android.content.Context

import androidx.appcompat.app.AppCompatActivity

/**
 * Shared contract for the Google and Yandex interstitial helpers.
 */
interface InterstitialAds {
    fun loadAdInterstitialBanner(context: Context)
    fun maybeShowInterstitialAd(activity: AppCompatActivity)
}
