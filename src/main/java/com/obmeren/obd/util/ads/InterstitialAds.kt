/*
 * Declares a load-then-show contract for interstitial ads, plus a factory that picks the ad
 * network from a stored setting.
 */
@file:JvmName("InterstitialAdsKt")

package com.obmeren.obd.util.ads

import android.content.Context

import androidx.appcompat.app.AppCompatActivity

import com.obmeren.obd.data.Settings
import com.obmeren.obd.util.ads.googleads.GoogleInterstitialAdHelper
import com.obmeren.obd.util.ads.yandexads.YandexInterstitialAdHelper

interface InterstitialAds {
    fun loadAdInterstitialBanner(context: Context)
    fun maybeShowInterstitialAd(activity: AppCompatActivity)
}

fun getInterstitialAd(activity: AppCompatActivity) : InterstitialAds {
    // The setting is read again on each call, and each call builds a new helper instance.
    return if (Settings.getInstance(activity.applicationContext).isYandexAds) {
        YandexInterstitialAdHelper()
    } else {
        GoogleInterstitialAdHelper()
    }
}
