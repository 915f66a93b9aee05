/*
 * Starts the Yandex ads SDK and only logs once it reports ready; callers get no completion signal.
 */
package com.obmeren.obd.util.ads.yandexads

import android.content.Context

import com.obmeren.obd.util.Log
import com.yandex.mobile.ads.common.MobileAds

object MobileYandexAdsHelper {
    @JvmStatic
    fun initMobileAds(context: Context) {

        MobileAds.initialize(context) {
            Log.logDevHarry("YANDEX_MOBILE_ADS_TAG", "SDK initialized", 1)
        }

    }
}
