// Stand-in for the User Messaging Platform SDK (com.google.android.ump:user-messaging-platform), which no registry here serves.
// The user's region comes from the system property "ump.geography" (EEA, or anything else for outside
// it), read by the stand-in; the EEA debug geography that the app may pass counts as EEA. In the EEA,
// consent and the privacy options are required, and the forms show nothing and count consent as
// given. Outside it no consent is needed.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public final class UserMessagingPlatform {
    private static boolean debugEea;
    private static boolean consentGiven;
    private static boolean updated;

    private static final ConsentInformation CONSENT_INFORMATION = new ConsentInformation() {
        @Override
        public boolean canRequestAds() {
            return !isEea() || consentGiven;
        }

        @Override
        public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
            if (!updated) {
                return PrivacyOptionsRequirementStatus.UNKNOWN;
            }
            return isEea() ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
        }

        @Override
        public void reset() {
            debugEea = false;
            consentGiven = false;
            updated = false;
        }

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             OnConsentInfoUpdateSuccessListener successListener,
                                             OnConsentInfoUpdateFailureListener failureListener) {
            debugEea = params.debugSettings != null
                    && params.debugSettings.debugGeography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA;
            updated = true;
            successListener.onConsentInfoUpdateSuccess();
        }
    };

    private UserMessagingPlatform() {
    }

    private static boolean isEea() {
        return debugEea || "EEA".equalsIgnoreCase(System.getProperty("ump.geography"));
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return CONSENT_INFORMATION;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        if (isEea()) {
            consentGiven = true;
        }
        listener.onConsentFormDismissed(null);
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        consentGiven = true;
        listener.onConsentFormDismissed(null);
    }
}
