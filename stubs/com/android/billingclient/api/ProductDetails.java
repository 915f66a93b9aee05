// Stand-in for Google Play Billing Library (com.android.billingclient:billing), which no registry here serves.
package com.android.billingclient.api;

public final class ProductDetails {

    public static final class OneTimePurchaseOfferDetails {
        private final String priceCurrencyCode;
        private final long priceAmountMicros;

        OneTimePurchaseOfferDetails(String priceCurrencyCode, long priceAmountMicros) {
            this.priceCurrencyCode = priceCurrencyCode;
            this.priceAmountMicros = priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }
    }

    private final String productId;
    private final OneTimePurchaseOfferDetails offerDetails;

    ProductDetails(String productId, String priceCurrencyCode, long priceAmountMicros) {
        this.productId = productId;
        this.offerDetails = new OneTimePurchaseOfferDetails(priceCurrencyCode, priceAmountMicros);
    }

    public String getProductId() {
        return productId;
    }

    /**
     * Never null in this stub; the library gives null for a product with no one-time offer, such
     * as a subscription.
     */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offerDetails;
    }
}
