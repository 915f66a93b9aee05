// Stand-in for Google Play Billing Library (com.android.billingclient:billing), which no registry here serves.
// Not part of the real library: the Play account's state, which the stand-in reads itself. The system
// properties "billing.currency" and "billing.price" give the product's price (default USD 4.99), and
// "billing.unavailable=true" a device whose billing service is unavailable. The account owns nothing;
// only test code (src/test) can add a purchase.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

final class BillingStandIn {
    static final String PRODUCT_ID = "full_app_version";
    static final List<Purchase> OWNED = new ArrayList<>();

    private BillingStandIn() {
    }

    static boolean isUnavailable() {
        return Boolean.getBoolean("billing.unavailable");
    }

    static String priceCurrencyCode() {
        return System.getProperty("billing.currency", "USD");
    }

    static long priceAmountMicros() {
        return Math.round(Double.parseDouble(System.getProperty("billing.price", "4.99")) * 1_000_000);
    }
}
