package com.obmeren.obd.util.ads.googleads

import android.content.Context

import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration

object MobileGoogleAdsHelper {

    /**
     * This method contains all logic to be performed once by your app to initialize the Google Mobile
     * Ads SDK. It should only be called once you've confirmed that your app can request ads.
     *
     * See [com.obmeren.obd.util.ads.MobileAdsConsentManager.canRequestAds] to check if you can request ads.
     */

    @JvmStatic
    fun initMobileAds(context: Context) {
        MobileAds.initialize(context) { _ ->
        }
    }

    /**
     * Registers the listed devices as test devices for Google ads. It is called only in test mode,
     * before the consent request.
     */
    @JvmStatic
    fun setRequestConfiguration() {
        MobileAds.setRequestConfiguration(
            RequestConfiguration.Builder().setTestDeviceIds(
                listOf(
                    "ABA3E7DC55B1B476A0CB40477D9A62D1",
                    "B3EEABB8EE11C2BE770B684D95219ECB",
                    "4DE4D14531FBF0A29DEAAAFB02E0742D",
                    "B777FE23D116FBD258411E5546254721",
                )
            ).build()
        )

    }
}
