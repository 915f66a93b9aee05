package com.android.billingclient.api;

/** Test only: the Play account of the billing stand-in owns a product, or nothing again. */
public final class PlayAccount {
    private PlayAccount() {
    }

    public static void givePurchase(String productId) {
        BillingStandIn.OWNED.add(new Purchase(productId, "token-" + productId + "-" + BillingStandIn.OWNED.size()));
    }

    public static void reset() {
        BillingStandIn.OWNED.clear();
    }
}
