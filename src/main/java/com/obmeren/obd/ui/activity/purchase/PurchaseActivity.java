/*
 * Screen for buying the full app version. On create it takes the app-wide BillingManager and
 * registers a listener that turns billing errors and acknowledged purchases into alert dialogs. It
 * also adds the manager as a lifecycle observer, fills an info list from string resources and
 * wires up the buy button. The buy button looks up the "full_app_version" product. If its one-time
 * price is in rubles, or no details exist, it hands off to a separate purchase or restore screen
 * and finishes; otherwise it starts the billing flow. The listener is registered again on each
 * resume.
 */
package com.obmeren.obd.ui.activity.purchase;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.billingclient.api.ProductDetails;
import com.renbetix.dialog.IntentHelper;
import com.obmeren.obd.App;
import com.obmeren.obd.R;
import com.obmeren.obd.ui.activity.BaseAdActivity;
import com.obmeren.obd.ui.adapter.MessageAdapter;
import com.obmeren.obd.util.Log;
import com.obmeren.obd.util.billing.BillingManager;

public class PurchaseActivity extends BaseAdActivity {

    private static final String TAG = PurchaseActivity.class.getName();

    /**
     * ISO 4217 currency code, compared case-insensitively with the offer's currency to choose the
     * alternate purchase screen.
     */
    private static final String RUSSIAN_CURRENCY_CODE = "RUB";
    /**
     * Kept in a field so that onResume can register the same listener again.
     */
    private BillingManager.PurchasesMainLooperCallBackListener purchasesCallBackListener;

    private BillingManager billingManager;
    private LinearLayout infoLayout;

    @Override
    public String getActivityTitle() {
        return getResources().getString(R.string.txt_main_menu_buy_app);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_purchase);

        // Builds an intent through IntentHelper for the given package name and starts it.
        findViewById(R.id.tv_promo_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = IntentHelper.createIntentForGooglePlay(PurchaseActivity.this, "com.elm.elm327.obd2.eobd.obd.car.scanner.diagnostics.tool.dashboard.doctor.check.engine.torque.speed.trouble.codes.mary");
                startActivity(i);
            }
        });
        // Billing is set up before initViews, so billingManager is already non-null by the time
        // the buy button can be clicked.
        initPurchaseFlow();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on resume because the manager is shared through App, and another screen can
        // set its own listener while this one is paused.
        billingManager.setCallBackListener(purchasesCallBackListener);
    }

    /**
     * Logs the billing error and also shows it to the user in a dialog.
     */
    void complain(String message) {
        Log.e(TAG, "**** Diagnostician Error: " + message);
        alert("Error: " + message);
    }

    void alert(String message) {
        // No dialog is built once the activity is finishing, for example after it has handed off
        // to another purchase screen.
        if (!isFinishing()) {
            AlertDialog.Builder bld = new AlertDialog.Builder(this);
            bld.setMessage(message);
            bld.setNeutralButton("OK", null);
            Log.d(TAG, "Showing alert dialog: " + message);
            bld.create().show();
        }
    }

    private void initViews() {
        infoLayout = findViewById(R.id.ll_info);
        setInformsPurchaseItem();

        findViewById(R.id.btn_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUpgradeAppButtonClicked();
            }
        });
    }

    private void onUpgradeAppButtonClicked() {

        Log.d(TAG, "Upgrade button clicked; launching purchase flow for upgrade.");

        // Null when the manager has no details for this product id; that case goes to the restore
        // screen.
        ProductDetails productDetails = billingManager.getProductDetails("full_app_version");

        if (productDetails != null) {
            // checkIfRussia both tests the currency and, when it matches, starts the other screen
            // and finishes this one. So the billing flow is launched only for prices that are not
            // in rubles.
            if (!checkIfRussia(productDetails)) {
                billingManager.launchBillingFlow(PurchaseActivity.this, productDetails); //user not from Russia
            }
        } else {
            showRusRestorePurchasesActivity(); // no product details available
        }
    }

    private boolean checkIfRussia(ProductDetails productDetails) {
        // Requires the product to have one-time purchase offer details.
        if (productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode().equalsIgnoreCase(RUSSIAN_CURRENCY_CODE)) {
            final Intent intent = new Intent(PurchaseActivity.this, RussiaPurchaseActivity.class);
            final Bundle bundle = new Bundle();
            bundle.putString("product_id", productDetails.getProductId());
            // The price is passed in micros: a price of 499.00 rubles arrives as 499000000.
            bundle.putLong("price_rub_micro", productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
            intent.putExtras(bundle);
            startActivity(intent);
            // Finishing removes this screen, so Back from the next screen does not return here.
            finish();
            return true;
        }
        return false;
    }

    private void showRusRestorePurchasesActivity() {
        startActivity(new Intent(PurchaseActivity.this, RusRestorePurchasesActivity.class));
        finish();
    }

    /**
     * Builds eight rows, seven message items plus a footer, in array order.
     */
    private void setInformsPurchaseItem() {
        String[] messageArr = new String[]{
                getResources().getString(R.string.txt_buy_app_message_item_one),
                getResources().getString(R.string.txt_buy_app_message_item_two),
                getResources().getString(R.string.txt_buy_app_message_item_three),
                getResources().getString(R.string.txt_buy_app_message_item_four),
                getResources().getString(R.string.txt_buy_app_message_item_five),
                getResources().getString(R.string.txt_buy_app_message_item_six),
                getResources().getString(R.string.txt_buy_app_message_item_seven),
                getResources().getString(R.string.txt_buy_app_message_footer),
        };

        MessageAdapter messageAdapter = new MessageAdapter(this, R.layout.item_infoms_purchase, infoLayout);
        final int messageArrCount = messageArr.length;
        for (int index = 0; index < messageArrCount; index++) {
            final View itemView = messageAdapter.createItemView(messageArr[index]);
            messageAdapter.getLayout().addView(itemView);
        }
    }

    private void initPurchaseFlow() {
        billingManager = App.getInstance().getBillingManager();
        // updated is left empty, so cache refreshes reported by the billing manager do not change
        // this screen.
        purchasesCallBackListener = new BillingManager.PurchasesMainLooperCallBackListener() {
            @Override
            public void complainMessage(String message) {
                complain(message);
            }

            @Override
            public void updated(String message, boolean firstCache) {

            }

            @Override
            public void acknowledgedPurchases(String message) {
                alert("Thank you for upgrading to full version!");
            }
        };
        billingManager.setCallBackListener(purchasesCallBackListener);
        // The manager observes this activity's lifecycle events.
        getLifecycle().addObserver(billingManager);
    }


}
