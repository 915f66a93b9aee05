/*
 * Tracks whether the full app version has been bought through the Play Billing library and mirrors
 * that state into Settings. It also sets an ads flag in Settings from the connection outcome and
 * the product's price currency. A single shared instance acts as a lifecycle observer and connects
 * on each onResume. After a successful connection it loads product details into
 * productDetailsLiveData and queries owned purchases; query results and purchase updates both flow
 * into handlePurchases, which acknowledges new purchases and records the outcome. Results reach
 * the registered PurchasesMainLooperCallBackListener through update, complain and
 * acknowledgedPurchases, which hand the call to the main thread when they run elsewhere.
 * connectBilling has to run before launchBillingFlow or disconnectBilling, because both use
 * billingClient.
 */
package com.obmeren.obd.util.billing;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.obmeren.obd.data.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingManager implements DefaultLifecycleObserver, PurchasesUpdatedListener {

    private static final String TAG = "BillingManager";
    /**
     * Published through double-checked locking in getInstance; volatile so another thread never
     * sees a half-built instance.
     */
    private static volatile BillingManager INSTANCE;
    /**
     * Starts as an empty map, so the merge in initiatePurchaseFromConsole can call putAll on
     * getValue() without a null check; keys are product ids.
     */
    public MutableLiveData<Map<String, ProductDetails>> productDetailsLiveData = new MutableLiveData<>(new HashMap<>());
    private final Application app;
    private final String RUSSIAN_CURRENCY_CODE = "RUB";
    /**
     * Replaced by connectBilling whenever it is null or not ready; the billing calls in this class
     * assume it has been set.
     */
    private BillingClient billingClient;
    private PurchasesMainLooperCallBackListener callBackListener;
    /**
     * Product ids whose details are queried. savePurchaseValue acts only on full_app_version, so
     * an id added here without a matching branch there changes no setting.
     */
    private final static List<String> LIST_OF_PRODUCTS = Collections.unmodifiableList(new ArrayList<String>() {{
        add("full_app_version");
    }});

    /**
     * Carries listener callbacks from billing-client threads over to the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingManager(final Application app) {
        this.app = app;
    }

    /**
     * The application passed on later calls is ignored; every caller shares the instance built on
     * the first call.
     */
    public static BillingManager getInstance(final Application application) {
        if (INSTANCE == null) {
            synchronized (BillingManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BillingManager(application);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Runs on each resume of the observed lifecycle: it reconnects, or refreshes owned purchases
     * if the client is already connected.
     */
    @Override
    public void onResume(final LifecycleOwner owner) {
        connectBilling();
    }

    public void connectBilling() {
        // A client that exists but is not ready is thrown away and rebuilt. The registered
        // listener is INSTANCE, which is this object because only getInstance can construct one.
        // The library requires enablePendingPurchases before build.
        if (billingClient == null || !billingClient.isReady()) {
            billingClient = BillingClient.newBuilder(app)
                    .setListener(INSTANCE)
                    .enablePendingPurchases()
                    .build();
        }
        // A freshly built client is never ready yet, so the else branch runs only when an existing
        // client was already connected.
        if (!billingClient.isReady()) {
            Log.d(TAG, "Start connection...");
            startServiceConnection();
        } else {
            loadAlreadyPurchased();
        }
    }

    public void disconnectBilling() {
        // Only a ready client is closed. A later connectBilling then finds it not ready and builds
        // a new one.
        if (billingClient.isReady()) {
            Log.d(TAG, "Can only be used once -- closing connection");
            billingClient.endConnection();
        }
    }

    private void startServiceConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                // On success the ads flag is cleared first; setIsRussianAds may set it again once
                // prices arrive from the details query.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Settings.getInstance(app.getBaseContext()).setIsYandexAds(false);
                    initiatePurchaseFromConsole();
                    loadAlreadyPurchased();
                } else {
                    // On failure the ads flag is set and an error is reported. Nothing is retried
                    // here; the next connectBilling, for example from onResume, tries again.
                    Settings.getInstance(app.getBaseContext()).setIsYandexAds(true);
                    Log.e(TAG, "Error: " + debugMessage + "\nResponseCode = " + responseCode);
                    complain("Error: " + debugMessage + "\nResponseCode = " + responseCode);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Reconnects with the same client object whenever the service connection drops.
                startServiceConnection();
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // An OK result that comes with no purchase list has nothing to process.
        if (purchases == null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            return;
        }
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Log.d(TAG, "Item newly purchased");
            handlePurchases(purchases);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Log.d(TAG, "Item already purchased");
            loadAlreadyPurchased();
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.d(TAG, "Purchase Canceled");
            complain("Canceled");
        } else {
            Log.e(TAG, "Error: " + debugMessage + "\nResponseCode = " + responseCode);
            complain("Error: " + debugMessage + "\nResponseCode = " + responseCode);
        }
    }

    private void loadAlreadyPurchased() {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        billingClient.queryPurchasesAsync(params, productsResponseListener);
    }

    /**
     * Only the list size decides the outcome. An empty list marks each id in LIST_OF_PRODUCTS as
     * not purchased, which sets isAppFree to true; any other list goes to handlePurchases.
     */
    PurchasesResponseListener productsResponseListener = (billingResult, purchases) -> {
        if (purchases.size() > 0) {
            handlePurchases(purchases);
        } else {
            savePurchaseValue(LIST_OF_PRODUCTS, false);
            update(LIST_OF_PRODUCTS, false);
        }
    };

    /**
     * Asks Play for the details of each id in LIST_OF_PRODUCTS as a one-time (INAPP) product; it
     * is called only after a successful connection.
     */
    private void initiatePurchaseFromConsole() {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String product : LIST_OF_PRODUCTS) {
            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(product)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build()
            );
        }
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsList) -> {
            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                if (productDetailsList != null && productDetailsList.size() > 0) {
                    Map<String, ProductDetails> map = new HashMap<>();
                    for (ProductDetails details : productDetailsList) {
                        map.put(details.getProductId(), details);
                    }
                    // The map held by the LiveData is extended in place and posted back, so
                    // observers are notified. postValue is used because this callback need not run
                    // on the main thread. Cached entries stay unless a new entry with the same id
                    // replaces them.
                    Map<String, ProductDetails> savedTracks = productDetailsLiveData.getValue();
                    savedTracks.putAll(map);
                    productDetailsLiveData.postValue(savedTracks);
                    // The ads flag is derived from the merged map, not only from this response.
                    setIsRussianAds(new ArrayList<>(savedTracks.values()));
                }
            } else {
                complain("Error: " + debugMessage + "\nResponseCode = " + responseCode);
            }
        });
    }

    /**
     * Each purchase is handled by state. A PURCHASED purchase that is not yet acknowledged is
     * acknowledged first and recorded only when the acknowledgement returns OK. A PURCHASED
     * purchase that is already acknowledged is recorded at once. PENDING only reports and leaves
     * Settings untouched. UNSPECIFIED_STATE is recorded as not purchased. Play refunds purchases
     * that are never acknowledged, so the acknowledgement step matters.
     */
    public void handlePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, responseCode -> {
                        if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // The acknowledgedPurchases callback fires only on this path, not when
                            // an already acknowledged purchase is reloaded.
                            savePurchaseValue(purchase.getProducts(), true);
                            update(purchase.getProducts(), true);
                            acknowledgedPurchases(purchase.getProducts());
                        }
                    });
                } else {
                    savePurchaseValue(purchase.getProducts(), true);
                    update(purchase.getProducts(), true);
                }
            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                complain("Purchase is Pending. Please complete Transaction");
            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                savePurchaseValue(purchase.getProducts(), false);
                update(purchase.getProducts(), false);
                complain("Purchase Status Unknown");
            }
        }
    }

    /**
     * Example: a PURCHASED full_app_version passes true, so setIsAppFree(false) runs; an empty
     * owned-purchases list passes false, so setIsAppFree(true) runs. Other ids are ignored.
     */
    private void savePurchaseValue(List<String> products, boolean value) {
        for (String product : products) {
            if (product.equals("full_app_version")) {
                Settings.getInstance(app).setIsAppFree(!value);
            }
        }
    }

    /**
     * Needs a connected client and details taken from getProductDetails; otherwise it reports
     * through complain and returns. The purchase result arrives later in onPurchasesUpdated.
     */
    public void launchBillingFlow(Activity activity, ProductDetails productDetails) {
        if (!billingClient.isReady() || productDetails == null) {
            Log.e(TAG, "BillingClient is not ready");
            complain("BillingClient is not ready");
            return;
        }
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build()
        );
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();
        billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    /**
     * Returns null while details have not loaded or when the id is unknown.
     */
    public ProductDetails getProductDetails(final String productId) {
        if (productDetailsLiveData == null || productDetailsLiveData.getValue() == null ||
                !productDetailsLiveData.getValue().containsKey(productId)) return null;
        return productDetailsLiveData.getValue().get(productId);
    }

    /**
     * Sets the ads flag to whether the first entry's one-time price currency equals
     * RUSSIAN_CURRENCY_CODE, ignoring case. An empty list leaves the flag unchanged. With the
     * single listed product, the first entry is that product's details.
     */
    private void setIsRussianAds(final ArrayList<ProductDetails> productDetails) {
        if (productDetails.size() > 0) {
            Settings.getInstance(app.getBaseContext())
                    .setIsYandexAds(productDetails.get(0).getOneTimePurchaseOfferDetails().getPriceCurrencyCode().equalsIgnoreCase(RUSSIAN_CURRENCY_CODE));
        }
    }

    /**
     * Makes one updated call per product id: directly on the main thread, otherwise posted through
     * handler.
     */
    private void update(List<String> products, boolean isPurchased) {
        if (callBackListener != null) {
            for (String product : products) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    callBackListener.updated(product, isPurchased);
                } else {
                    handler.post(() -> {
                        // Checked again because the listener may be cleared or replaced between
                        // posting and running.
                        if (callBackListener != null) {
                            callBackListener.updated(product, isPurchased);
                        }
                    });
                }
            }
        }
    }

    /**
     * Uses the same dispatch as update, for one message.
     */
    private void complain(String message) {
        if (callBackListener != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                callBackListener.complainMessage(message);
            } else {
                handler.post(() -> {
                    if (callBackListener != null) {
                        callBackListener.complainMessage(message);
                    }
                });
            }
        }
    }

    /**
     * Uses the same dispatch as update, with one call per acknowledged product id.
     */
    private void acknowledgedPurchases(List<String> products) {
        if (callBackListener != null) {
            for (String product : products) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    callBackListener.acknowledgedPurchases(product);
                } else {
                    handler.post(() -> {
                        if (callBackListener != null) {
                            callBackListener.acknowledgedPurchases(product);
                        }
                    });
                }
            }
        }
    }

    /**
     * Every method is invoked on the main thread: directly when the caller is already there,
     * otherwise through handler.
     */
    public interface PurchasesMainLooperCallBackListener {
        void updated(String product, boolean isUpdated);

        void acknowledgedPurchases(String product);

        void complainMessage(String message);
    }

    /**
     * Passing null stops delivery, including posts already queued, because each posted task reads
     * the field again.
     */
    public void setCallBackListener(PurchasesMainLooperCallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }
}
