/*
 * Loads one Yandex interstitial ad into a field and shows it at most once per three-minute window.
 * A file-level timestamp holds that window, so all instances share it. Loading runs
 * asynchronously, so a show call finds an ad only after the load callback has run. The helper
 * observes the activity lifecycle so that destroying the activity releases the ad.
 */
@file:JvmName("YandexInterstitialAdHelperKt")

package com.obmeren.obd.util.ads.yandexads

import android.content.Context

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.obmeren.obd.util.Log
import com.obmeren.obd.util.ads.InterstitialAds
import com.obmeren.obd.util.ads.MobileAdsHelper
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader

class YandexInterstitialAdHelper: InterstitialAds, DefaultLifecycleObserver {

    var interstitialAd: InterstitialAd? = null

    /**
     * 3 * 60 * 1000 = 180000 ms, which is three minutes.
     */
    private val SHOW_INTERSTITIAL_PERIOD_MS = 3 * 60 * 1000

    override fun loadAdInterstitialBanner(context: Context) {
        // The old ad is dropped before the ads check, so a call made while ads are off still
        // clears it.
        destroyInterstitial()

        if (!MobileAdsHelper.isShowAds(context)) {
            return
        }
        createInterstitial(context)
    }


    override fun maybeShowInterstitialAd(activity: AppCompatActivity) {
        // Registered here so that the activity's onDestroy releases the held ad.
        activity.lifecycle.addObserver(this)

        if (interstitialAd != null) {
            // With lastShowAdsTime at 0, the first ad shows at once; after a show at time t, the
            // next one shows only after t + 180000 ms.
            if ((System.currentTimeMillis() - lastShowAdsTime) > SHOW_INTERSTITIAL_PERIOD_MS) {
                lastShowAdsTime = System.currentTimeMillis()
                interstitialAd!!.show(activity)
            }
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        destroyInterstitial()
        super.onDestroy(owner)

    }

    private fun createInterstitial(context: Context) {


        val adLoader = InterstitialAdLoader(context).apply {
            setAdLoadListener(object : InterstitialAdLoadListener {

                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitialAd = ad

                }
                override fun onAdFailedToLoad(error: AdRequestError) {
                    Log.e(TAG, "InterstitialAdEventListener#onAdFailedToLoad. AdRequestError: ${error.description}")

                }
            })
        }

        adLoader.loadAd(AdRequestConfiguration.Builder(getBannerId(MobileAdsHelper.isTestAds())).build())
    }


    private fun destroyInterstitial() {

        // Clears the listener so the discarded ad keeps no callback into this helper.
        interstitialAd?.setAdEventListener(null)
        interstitialAd = null
    }

    private fun getBannerId(isTestAds:Boolean) : String {
        return if (isTestAds) AD_INTERSTITIAL_ID_TEST else "YOUR_YANDEX_INTERSTITIAL_AD_UNIT_ID"
    }

    companion object {
        private const val TAG = "YandexInterstitialAdHelper"
        const val AD_INTERSTITIAL_ID_TEST= "demo-interstitial-yandex"
    }


}

/**
 * Declared at top level, so the last show time is shared by every helper instance in the process.
 */
internal var lastShowAdsTime: Long = 0
