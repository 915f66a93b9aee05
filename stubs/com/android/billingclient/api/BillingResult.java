// Stand-in for Google Play Billing Library (com.android.billingclient:billing), which no registry here serves.
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE ? "Billing service unavailable on device." : "";
    }
}
