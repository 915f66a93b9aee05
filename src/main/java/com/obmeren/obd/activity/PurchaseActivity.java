/*
 * Shows the paid-upgrade screen: a list of feature texts, a buy button that starts a billing flow
 * through the application-wide BillingManager, and a link that opens a store listing for another
 * package. onCreate hooks the shared manager to a listener that turns its callbacks into alert
 * dialogs. It also registers the manager as an observer of this activity's lifecycle, then builds
 * the views. onResume reattaches the same listener so callbacks keep reaching this screen.
 */
package com.obmeren.obd.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.android.billingclient.api.SkuDetails;
import com.renbetix.dialog.IntentHelper;
import com.obmeren.obd.App;
import com.obmeren.obd.R;
import com.obmeren.obd.adapter.MessageAdapter;
import com.obmeren.obd.billing.BillingManager;
import com.obmeren.obd.data.Settings;
import com.obmeren.obd.util.Log;

/**
 * Activity to purchase app.
 */

public class PurchaseActivity extends BaseAdActivity {
    private static final String TAG = PurchaseActivity.class.getName();
    private final String ANSWERS_BUY_APP = "BUY_APP_99";

    static final int RC_REQUEST = 10001;

    private BillingManager billingManager;

    private BillingManager.PurchasesCallBackListener purchasesCallBackListener;

    private LinearLayout infoLayout;

    @Override
    public String getActivityTitle() {
        return getResources().getString(R.string.txt_main_menu_buy_app);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_purchase);
        // Tapping the promo text builds a store intent for the fixed package name below through
        // IntentHelper and starts it.
        findViewById(R.id.tv_promo_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appPackageName = "com.elm.elm327.obd2.eobd.obd.car.scanner.diagnostics.tool.dashboard.doctor.check.engine.torque.speed.trouble.codes.mary";
                Intent intent = IntentHelper.createIntentForGooglePlay(PurchaseActivity.this, appPackageName);
                startActivity(intent);
            }
        });

        billingManager = App.getInstance().getBillingManager();
        // Billing results arrive here: error messages are logged and shown, and an acknowledged
        // purchase shows a thank-you dialog.
        purchasesCallBackListener = new BillingManager.PurchasesCallBackListener() {
            @Override
            public void complainMessage(String message) {
                complain(message);
            }

            @Override
            public void acknowledgedPurchases() {
                alert("Thank you for upgrading to full version!");
            }

            @Override
            public void updated(boolean success) {
            }
        };
        billingManager.setCallBackListener(purchasesCallBackListener);
        // From here on the manager receives this activity's lifecycle state changes.
        getLifecycle().addObserver(billingManager);

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The manager comes from the App instance and is shared. Re-setting the listener on each
        // resume points its callbacks back at this activity after another screen may have set its
        // own.
        billingManager.setCallBackListener(purchasesCallBackListener);
    }

    void complain(String message) {
        Log.e(TAG, "**** Diagnostician Error: " + message);
        alert("Error: " + message);
    }

    /**
     * The single neutral button has no listener, so tapping OK only dismisses the dialog.
     */
    void alert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        builder.create().show();
    }

    private void initViews() {
        // infoLayout must be assigned before setInformsPurchaseItem runs, because the adapter
        // built there adds its rows to it.
        infoLayout = findViewById(R.id.ll_info);
        setInformsPurchaseItem();
        findViewById(R.id.btn_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Settings.getInstance(PurchaseActivity.this).isAppBought()) {
                    Settings.getInstance(getApplicationContext()).setThatAppBought();
                }
                onUpgradeAppButtonClicked();
            }
        });
    }


    private void onUpgradeAppButtonClicked() {
        Log.d(TAG, "Upgrade button clicked; launching purchase flow for upgrade.");

        // Details are looked up by the product id "full_app_version" and handed to the manager,
        // which launches the purchase flow against this activity. The outcome comes back through
        // purchasesCallBackListener.
        SkuDetails skuDetails = billingManager.getSkuDetails("full_app_version");
        billingManager.launchBillingFlow(this, skuDetails);
    }

    private void setInformsPurchaseItem() {
        // Seven feature lines plus a footer, added in array order, so the footer is always the
        // last row.
        String[] items = new String[8];
        items[0] = getResources().getString(R.string.txt_buy_app_message_item_one);
        items[1] = getResources().getString(R.string.txt_buy_app_message_item_two);
        items[2] = getResources().getString(R.string.txt_buy_app_message_item_three);
        items[3] = getResources().getString(R.string.txt_buy_app_message_item_four);
        items[4] = getResources().getString(R.string.txt_buy_app_message_item_five);
        items[5] = getResources().getString(R.string.txt_buy_app_message_item_six);
        items[6] = getResources().getString(R.string.txt_buy_app_message_item_seven);
        items[7] = getResources().getString(R.string.txt_buy_app_message_footer);

        MessageAdapter adapter = new MessageAdapter(this, R.layout.item_infoms_purchase, infoLayout);

        // The adapter inflates each string into its own row, which is appended to the layout the
        // adapter was built with.
        for (String item : items) {
            View itemView = adapter.createItemView(item);
            adapter.getLayout().addView(itemView);
        }
    }
}
