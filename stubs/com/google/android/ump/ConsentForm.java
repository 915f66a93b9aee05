// Stand-in for the User Messaging Platform SDK (com.google.android.ump:user-messaging-platform), which no registry here serves.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
