// Stand-in for Google Play Billing Library (com.android.billingclient:billing), which no registry here serves.
// Not part of the real library: the stand-in's state. Only test code may call givePurchase or set
// approveNextFlow; the app never does, so the app stays unpaid.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class BillingStandIn {
    static final String PRODUCT_ID = "full_app_version";
    static final List<Purchase> OWNED = new ArrayList<>();

    /** Currency of the product's price; a test may choose e.g. "RUB". */
    public static String priceCurrencyCode = "USD";
    public static long priceAmountMicros = 4_990_000L;
    /** When a test sets it, the next purchase flow ends with the product bought. */
    public static boolean approveNextFlow;

    private BillingStandIn() {
    }

    /** Test only: the account owns this product (purchased, not yet acknowledged). */
    public static Purchase givePurchase(String productId) {
        Purchase purchase = new Purchase(productId, "token-" + productId + "-" + OWNED.size());
        OWNED.add(purchase);
        return purchase;
    }

    /** Test only: back to unpaid. */
    public static void reset() {
        OWNED.clear();
        priceCurrencyCode = "USD";
        priceAmountMicros = 4_990_000L;
        approveNextFlow = false;
    }
}
