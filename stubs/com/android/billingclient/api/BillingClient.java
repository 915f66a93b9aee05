// Stand-in for Google Play Billing Library (com.android.billingclient:billing), which no registry here serves.
// It answers unpaid: no purchases, the product "full_app_version" with a price, a purchase flow that
// ends USER_CANCELED; or, on a device without the billing service, BILLING_UNAVAILABLE (see BillingStandIn).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public abstract class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    /**
     * The context is ignored; no billing service is ever reached.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public abstract boolean isReady();

    public abstract void endConnection();

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener);

    public abstract void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener);

    public abstract void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener);

    public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds with a null listener too, where the library throws IllegalArgumentException.
         */
        public BillingClient build() {
            return new StandInClient(listener);
        }
    }

    private static final class StandInClient extends BillingClient {
        private final PurchasesUpdatedListener listener;
        private boolean ready;

        StandInClient(PurchasesUpdatedListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean isReady() {
            return ready;
        }

        @Override
        public void endConnection() {
            ready = false;
        }

        @Override
        public void startConnection(BillingClientStateListener stateListener) {
            ready = !BillingStandIn.isUnavailable();
            stateListener.onBillingSetupFinished(new BillingResult(ready ? BillingResponseCode.OK
                    : BillingResponseCode.BILLING_UNAVAILABLE));
        }

        @Override
        public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
            // Ignores the requested product type and returns a copy of every owned purchase.
            responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK),
                    new ArrayList<>(BillingStandIn.OWNED));
        }

        @Override
        public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
            List<ProductDetails> details = new ArrayList<>();
            for (QueryProductDetailsParams.Product product : params.products) {
                if (BillingStandIn.PRODUCT_ID.equals(product.productId)) {
                    details.add(new ProductDetails(product.productId, BillingStandIn.priceCurrencyCode(),
                            BillingStandIn.priceAmountMicros()));
                }
            }
            responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
        }

        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
            for (Purchase purchase : BillingStandIn.OWNED) {
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    purchase.acknowledged = true;
                }
            }
            responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            // Opens no purchase screen and always answers USER_CANCELED, to the listener and as
            // the result, whatever the product.
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
            return new BillingResult(BillingResponseCode.USER_CANCELED);
        }
    }
}
