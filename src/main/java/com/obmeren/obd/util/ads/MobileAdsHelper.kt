package com.obmeren.obd.util.ads

import android.app.Activity
import android.content.Context

import com.google.android.ump.UserMessagingPlatform
import com.obmeren.obd.data.Settings
import com.obmeren.obd.util.ads.googleads.MobileGoogleAdsHelper
import com.obmeren.obd.util.ads.yandexads.MobileYandexAdsHelper

import java.util.concurrent.atomic.AtomicBoolean

object MobileAdsHelper {

    /**
     * Set once the SDKs are initialized. isShowAds stays false until then, so no ads are requested
     * before consent allows it.
     */
    private val isMobileAdsInitializeCalled = AtomicBoolean(false)
    @JvmField
    var isPrivacyOptionsRequired: Boolean = false

    @JvmStatic
    fun isShowAds(context: Context): Boolean {
        // Ads show only in the free edition, only when ads were not removed, and only after SDK
        // initialization.
        return Settings.getInstance(context).isFree && !Settings.getInstance(context).isAdsRemoved
                && isMobileAdsInitializeCalled.get()
    }


    /**
     * Initialization is attempted right away, using consent from a previous session, and again in
     * whichever consent callback fires. initializeMobileAdsSdk ignores the repeat calls.
     */
    @JvmStatic
    fun initMobileAds(activity: Activity, onConsentGatheringCompleteListener: MobileAdsConsentManager.OnConsentGatheringCompleteListener) {
        val googleMobileAdsConsentManager = MobileAdsConsentManager(activity)
        googleMobileAdsConsentManager.gatherConsent(
            activity,
            {
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                    activity
                ) { loadAndShowError -> // Consent has been gathered.
                    onConsentGatheringCompleteListener.consentGatheringComplete(loadAndShowError)
                    if (googleMobileAdsConsentManager.canRequestAds) {
                        initializeMobileAdsSdk(activity)
                    }
                    isPrivacyOptionsRequired = googleMobileAdsConsentManager.isPrivacyOptionsRequired
                }
            },
            {requestConsentError ->
                // Consent gathering failed.
                onConsentGatheringCompleteListener.consentGatheringComplete(requestConsentError)
                if (googleMobileAdsConsentManager.canRequestAds) {
                    initializeMobileAdsSdk(activity)
                }
                isPrivacyOptionsRequired = googleMobileAdsConsentManager.isPrivacyOptionsRequired
            }
        )
        // Check if you can initialize the Google Mobile Ads SDK in parallel
        // while checking for new consent information. Consent obtained in
        // the previous session can be used to request ads.
        if (googleMobileAdsConsentManager.canRequestAds) {
            initializeMobileAdsSdk(activity)
        }
        isPrivacyOptionsRequired = googleMobileAdsConsentManager.isPrivacyOptionsRequired
    }

    /**
     * Always false, so the release ad unit ids are used and no consent debug settings are applied.
     */
    fun isTestAds() : Boolean{
     return false
    }

    /**
     * This method contains all logic to be performed once by your app to initialize the mobile
     * ads SDKs. It should only be called once you've confirmed that your app can request ads.
     *
     * See [MobileAdsConsentManager.canRequestAds] to check if you can request ads.
     */

    private fun initializeMobileAdsSdk(context: Context) {
        // getAndSet lets only the first caller initialize, even though several consent paths reach
        // this method.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return
        }
        MobileGoogleAdsHelper.initMobileAds(context)
        MobileYandexAdsHelper.initMobileAds(context)

    }

    /**
     * Helper method to call the UMP SDK method to show the privacy options form.
     */
    @JvmStatic
    fun showPrivacyOptionsForm(activity: Activity, onConsentGatheringCompleteListener: MobileAdsConsentManager.OnConsentGatheringCompleteListener) {
        UserMessagingPlatform.showPrivacyOptionsForm(
            activity
        ) { formError ->

            onConsentGatheringCompleteListener.consentGatheringComplete(formError)
        }
    }

}
