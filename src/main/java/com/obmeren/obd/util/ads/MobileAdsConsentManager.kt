package com.obmeren.obd.util.ads

import android.app.Activity

import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.obmeren.obd.util.ads.googleads.MobileGoogleAdsHelper

/**
 * Uses the User Messaging Platform of the Google Mobile Ads SDK to capture consent for users.
 */
class MobileAdsConsentManager(activity: Activity) {

    /**
     * Holds the UMP consent state. The properties below read it on every access, so they always
     * reflect the latest update.
     */
    var consentInformation: ConsentInformation =
        UserMessagingPlatform.getConsentInformation(activity)

    /** Interface definition for a callback to be invoked when consent gathering is complete. */
    fun interface OnConsentGatheringCompleteListener {

        /**
         * Called when consent gathering is complete.
         *
         * @param error The consent gathering error.
         */
        fun consentGatheringComplete(error: FormError?)
    }

    /** Helper variable to determine if the app can request ads. */
    val canRequestAds: Boolean
        get() = consentInformation.canRequestAds()

    /** Helper variable to determine if the privacy options form is required. */
    val isPrivacyOptionsRequired: Boolean
        get() =
            consentInformation.privacyOptionsRequirementStatus ==
                    ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED

    /**
     * Helper method to call the UMP SDK methods to request consent information.
     */
    fun gatherConsent(
        activity: Activity,
        onConsentInfoUpdateSuccessListener: ConsentInformation.OnConsentInfoUpdateSuccessListener,
        onConsentInfoUpdateFailureListener: ConsentInformation.OnConsentInfoUpdateFailureListener,

    ) {
        val params: ConsentRequestParameters
        // Test mode clears stored consent and forces EEA geography, so the consent flow runs again
        // on every launch.
        if (MobileAdsHelper.isTestAds()) {
            MobileGoogleAdsHelper.setRequestConfiguration()
            consentInformation.reset()

            val debugSettings =
                ConsentDebugSettings.Builder(activity)
                    .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                    .addTestDeviceHashedId("F360B4520C2BB0C6A6C845DD9A65F1EA")
                    .build()

            params = ConsentRequestParameters.Builder().setConsentDebugSettings(debugSettings).build()
        } else {
            params = ConsentRequestParameters.Builder().build()
        }

        // This runs asynchronously. Exactly one of the two listeners is called when the update
        // finishes.
        consentInformation.requestConsentInfoUpdate(
            activity,
            params,
            onConsentInfoUpdateSuccessListener,
            onConsentInfoUpdateFailureListener,
        )

    }
}
