/*
 * Manages the one-time in-app purchase that unlocks the full app, through one process-wide
 * instance observing a lifecycle owner. On create it builds a billing client with itself as
 * purchase listener and connects. Once connected it loads product details into skusWithSkuDetails
 * and reconciles purchases already owned. Purchases found by query or reported through
 * onPurchasesUpdated all go through handlePurchases, which acknowledges new ones and stores the
 * free or paid flag in Settings. Results reach the UI only through the optional
 * PurchasesCallBackListener, which can be replaced at any time.
 */
package com.obmeren.obd.billing;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.obmeren.obd.data.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingManager implements LifecycleObserver, PurchasesUpdatedListener {

    private static final String TAG = "BillingManager";
    private BillingClient billingClient;

    /**
     * The only product whose details are requested; handlePurchases matches the same id as a
     * literal.
     */
    private static final List<String> LIST_OF_SKUS = Collections.unmodifiableList(
        new ArrayList<String>() {{
            add("full_app_version");
        }});

    private Application app;
    private PurchasesCallBackListener callBackListener;
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile BillingManager INSTANCE;

    public MutableLiveData<Map<String, SkuDetails>> skusWithSkuDetails = new MutableLiveData<>();

    private BillingManager(Application app) {
        this.app = app;
    }

    /**
     * The Application from the first call is kept; later calls ignore their argument and return
     * the same instance.
     */
    public static BillingManager getInstance(Application app) {
        if (INSTANCE == null) {
            synchronized (BillingManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BillingManager(app);
                }
            }
        }
        return INSTANCE;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {
        // A new client is built when there is none or the current one is not connected. A freshly
        // built client is never ready, so the check below only passes when a connected client was
        // kept.
        if (billingClient == null || !billingClient.isReady()) {
            // INSTANCE is this object, because the constructor is private and getInstance is the
            // only place one is created.
            billingClient = BillingClient.newBuilder(app)
                .setListener(INSTANCE)
                .enablePendingPurchases()
                .build();
        }

        // If the client is still connected, for example when create runs for a new lifecycle
        // owner, it skips reconnecting and only re-checks purchases.
        if (billingClient.isReady()) {
            checkAcknowledgedAlreadyPurchases();
            return;
        }
        Log.d(TAG, "Start connection...");
        startServiceConnection();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resume() {
        Log.d(TAG, "BillingClient: OnLifecycleEvent #resume");
        // Re-checking on each resume picks up purchases made while the app was away. If the client
        // is not connected, the query is skipped and nothing changes.
        checkAcknowledgedAlreadyPurchases();
    }

    /**
     * Requires create to have run, since billingClient is built there. It is not tied to a
     * lifecycle event, so the owner has to call it.
     */
    public void disconnect() {
        Log.d(TAG, "BillingClient: OnLifecycleEvent #destroy");
        if (billingClient.isReady()) {
            Log.d(TAG, "Can only be used once -- closing connection");
            billingClient.endConnection();
        }
    }

    private void startServiceConnection() {
        billingClient.startConnection(
            new BillingClientStateListener() {

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {

                    int response = billingResult.getResponseCode();
                    String info = billingResult.getDebugMessage();

                    // On success, product details are requested asynchronously while owned
                    // purchases are queried synchronously and handled at once.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        initiatePurchaseFromConsole();
                        List<Purchase> purchases = getAlreadyPurchases();
                        if (purchases != null) {
                            handlePurchases(purchases);
                        } else {
                            // When no purchase list is available, the app is stored as free and
                            // the listener is told there is no purchase.
                            Settings.getInstance(app.getBaseContext()).setIsAppFree(true);
                            update(false);
                        }

                    } else {
                        Log.e(TAG, "Error: " + info + "\nResponseCode = " + response);
                        complain("Error: " + info + "\nResponseCode = " + response);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Nothing reconnects here. A later create call builds and connects a new
                    // client, because this one is no longer ready.
                    Log.d(TAG, "onBillingServiceDisconnected()");
                }
            });
    }


    @Override
    public void onPurchasesUpdated(
        @NonNull BillingResult billingResult,
        @Nullable List<Purchase> purchases) {

        // A null list returns before any response code is examined, so the branches below run only
        // when a list is supplied.
        if (purchases == null) {
            return;
        }

        int response = billingResult.getResponseCode();
        String info = billingResult.getDebugMessage();

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
            && purchases != null) {
            Log.d(TAG, "Item newly purchased");
            if (purchases != null) {
                handlePurchases(purchases);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Log.d(TAG, "Item already purchased");
            checkAcknowledgedAlreadyPurchases();
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.d(TAG, "Purchase Canceled");
            complain("Canceled");
        } else {
            Log.e(TAG, "Error: " + info + "\nResponseCode = " + response);
            complain("Error: " + info + "\nResponseCode = " + response);
        }
    }

    /**
     * Returns null when the client is not connected, so callers can tell "not queried" apart from
     * an empty list. queryPurchases runs synchronously on the calling thread.
     */
    private @Nullable
    List<Purchase> getAlreadyPurchases() {
        List<Purchase> purchases = null;
        if (billingClient.isReady()) {
            Purchase.PurchasesResult queryResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            purchases = queryResult.getPurchasesList();

        }
        return purchases;
    }


    private @Nullable
    List<Purchase> checkAcknowledgedAlreadyPurchases() {
        List<Purchase> purchases = getAlreadyPurchases();
        if (purchases != null) {
            handlePurchases(purchases);
        }
        return purchases;
    }

    private void initiatePurchaseFromConsole() {
        SkuDetailsParams params = SkuDetailsParams
            .newBuilder()
            .setSkusList(LIST_OF_SKUS)
            .setType(BillingClient.SkuType.INAPP)
            .build();

        billingClient.querySkuDetailsAsync(
            params,
            new SkuDetailsResponseListener() {

                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    int response = billingResult.getResponseCode();
                    String info = billingResult.getDebugMessage();

                    // Only a non-empty result replaces the LiveData value, so an empty answer
                    // keeps any earlier details. postValue allows this callback to run off the
                    // main thread.
                    if (response == BillingClient.BillingResponseCode.OK) {
                        if (skuDetailsList != null && skuDetailsList.size() > 0) {
                            Map<String, SkuDetails> skuWithSkuDetails = new HashMap<>();
                            for (SkuDetails details : skuDetailsList) {
                                details.getDescription();
                                details.getPrice();
                                // Keyed by product id, e.g. "full_app_version" maps to its
                                // SkuDetails, which getSkuDetails looks up later.
                                skuWithSkuDetails.put(details.getSku(), details);
                            }
                            skusWithSkuDetails.postValue(skuWithSkuDetails);
                        }
                    } else {
                        complain("Error: " + info + "\nResponseCode = " + response);
                    }
                }
            }
        );
    }

    /**
     * Only "full_app_version" purchases are acted on. PURCHASED and already acknowledged unlocks
     * at once. PURCHASED but unacknowledged unlocks only after acknowledgement returns OK.
     * UNSPECIFIED_STATE marks the app free again and reports an unknown status. Any other state,
     * such as PENDING, changes nothing.
     */
    public void handlePurchases(List<Purchase> purchases) {

        for (Purchase purchase : purchases) {
            if ("full_app_version".equals(purchase.getSku())
                && Purchase.PurchaseState.PURCHASED ==  purchase.getPurchaseState()) {
                // Acknowledgement is required because Google Play refunds purchases left
                // unacknowledged after a few days.
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                        new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                int response = billingResult.getResponseCode();
                                String info = billingResult.getDebugMessage();

                                // If acknowledgement fails, nothing is stored or reported, and the
                                // purchase stays unacknowledged for the next create or resume
                                // check.
                                if (response == BillingClient.BillingResponseCode.OK) {
                                    Settings.getInstance(app.getBaseContext()).setIsAppFree(false);
                                    update(true);
                                    acknowledgedPurchases();
                                }
                            }
                        });
                } else {
                    Settings.getInstance(app.getBaseContext()).setIsAppFree(false);
                    update(true);
                }
            } else if ("full_app_version".equals(purchase.getSku())
                && Purchase.PurchaseState.UNSPECIFIED_STATE == purchase.getPurchaseState()) {
                Settings.getInstance(app.getBaseContext()).setIsAppFree(true);
                update(false);
                complain("Purchase Status Unknown");

            }
        }
    }

    /**
     * Product details must already be loaded: getSkuDetails returns null until the details query
     * finishes, and null here only triggers complain. The purchase result arrives later through
     * onPurchasesUpdated.
     */
    public void launchBillingFlow(Activity activity, SkuDetails skuDetails) {
        if (!billingClient.isReady() || skuDetails == null) {
            Log.e(TAG, "BillingClient is not ready");
            complain("BillingClient is not ready");
            return;
        }

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .build();
        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
        int response = billingResult.getResponseCode();
        String info = billingResult.getDebugMessage();
    }

    public void setCallBackListener(PurchasesCallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }

    /**
     * Returns null until the details query has posted a map that contains this id.
     */
    public SkuDetails getSkuDetails(String sku) {
        if (skusWithSkuDetails != null
            && skusWithSkuDetails.getValue() != null
            && skusWithSkuDetails.getValue().containsKey(sku)) {
            return skusWithSkuDetails.getValue().get(sku);
        }
        return null;
    }

    private void update(boolean status) {
        if (callBackListener != null) {
            callBackListener.updated(status);
        }
    }

    private void complain(String message) {
        if (callBackListener != null) {
            callBackListener.complainMessage(message);
        }
    }

    private void acknowledgedPurchases() {
        if (callBackListener != null) {
            callBackListener.acknowledgedPurchases();
        }
    }

    /**
     * Implemented by the UI. updated receives true when the full version is unlocked and false
     * when the app is treated as free. complainMessage receives error or status text.
     */
    public interface PurchasesCallBackListener {
        void acknowledgedPurchases();
        void updated(boolean hasPurchases);
        void complainMessage(String message);
    }
}
