/*
 * Runs the purchase screens under Robolectric against a local PaymentBackendStandIn and the
 * BillingClient built in this code. setUp starts the backend and passes its URL in the system
 * property obd.payment.url. The tests steer billing through the billing.* system properties, which
 * tearDown clears along with stopping the backend. buy() opens the purchase screen and returns the
 * screen that Buy starts, chooseEmail() answers the account picker, and latestDialogMessage()
 * idles and reads the newest alert.
 */
package com.obmeren.obd.ui.activity.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.test.core.app.ApplicationProvider;

import com.android.billingclient.api.PlayAccount;
import com.melvizo.mobilepayments.ui.CardFormBottomDialog;
import com.obmeren.obd.AppHost;
import com.obmeren.obd.R;
import com.obmeren.obd.data.Settings;
import com.obmeren.paymentbackend.PaymentBackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 15 and 16: buy the full edition on Google Play, pay by card for a rouble price, restore card purchases. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseScreensTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private PaymentBackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = new PaymentBackendStandIn(0);
        // obd.payment.url is not cleared in tearDown; the next setUp overwrites it with the new
        // backend's URL.
        System.setProperty("obd.payment.url", backend.url());
    }

    @After
    public void tearDown() {
        backend.stop();
        System.clearProperty("billing.currency");
        System.clearProperty("billing.price");
        System.clearProperty("billing.unavailable");
    }

    @Test
    public void theScreenShowsTheProductACancelledFlowLeavesTheAppFreeAndAGivenPurchaseMakesItPaid() {
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        // Lets posted billing replies reach the screen before its rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, ((LinearLayout) activity.findViewById(R.id.ll_info)).getChildCount());

        // BillingClient's launchBillingFlow here always answers USER_CANCELED, so the screen shows
        // "Error: Canceled" and the app stays free.
        activity.findViewById(R.id.btn_buy).performClick();
        assertEquals("Error: Canceled", latestDialogMessage());
        assertTrue(Settings.getInstance(app).isFree());

        // With a purchase of full_app_version present, a fresh screen is expected to find it on
        // start, mark the app paid and thank the user.
        PlayAccount.givePurchase("full_app_version");
        Robolectric.buildActivity(PurchaseActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Settings.getInstance(app).isFree());
        assertEquals("Thank you for upgrading to full version!", latestDialogMessage());
    }

    @Test
    public void aRoublePriceOpensTheCardScreenAtTheBackendRateAndARefusedPaymentLeavesTheAppFree() {
        System.setProperty("billing.currency", "RUB");
        System.setProperty("billing.price", "299");
        // A RUB price makes Buy start RussiaPurchaseActivity instead of the Play flow.
        RussiaPurchaseActivity activity = Robolectric.buildActivity(RussiaPurchaseActivity.class, buy()).setup().get();
        TextView price = activity.findViewById(R.id.tv_price);
        // The price is shown only after the backend's rate arrives; 299 / 27.5 = 10.8727, which
        // the format expects as 10.87.
        AppHost.idleUntil(() -> price.getVisibility() == View.VISIBLE, 5000);
        // 299 RUB at the stand-in's 27.5 RUB per BYN
        assertEquals(app.getString(R.string.rus_pay_price, 299f, 10.87f), price.getText().toString());

        // The first tap of btn_action picks the e-mail; the second, below, moves on to the card
        // form.
        chooseEmail(activity, "driver@example.com");
        activity.findViewById(R.id.btn_action).performClick();
        AppHost.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(CardFormBottomDialog.TAG) != null, 5000);
        View form = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(CardFormBottomDialog.TAG))
                .requireView();
        ((EditText) form.findViewById(R.id.et_card_number)).setText("4111111111111111");
        ((EditText) form.findViewById(R.id.et_card_expiry)).setText("12/40");
        ((EditText) form.findViewById(R.id.et_card_cvc)).setText("123");
        ((EditText) form.findViewById(R.id.et_card_holder)).setText("ivan  petrov");
        // Pay becomes enabled only once all four card fields are filled; a holder name with a
        // double space is still accepted.
        assertTrue(form.findViewById(R.id.btn_card_pay).isEnabled());
        form.findViewById(R.id.btn_card_pay).performClick();
        // Confirms the alert that the pay button raises before the payment is sent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The backend is expected to refuse this card, so the failed status is shown and the app
        // stays free.
        assertEquals(app.getString(R.string.rus_pay_result_status_failed), latestDialogMessage());
        assertTrue(Settings.getInstance(app).isFree());
    }

    @Test
    public void withoutPlayBillingBuyOpensTheRestoreScreenWhichRefusesAnInvalidEmailAndFindsNoPurchase() {
        // Without billing, Buy starts the restore screen instead.
        System.setProperty("billing.unavailable", "true");
        ActivityController<RusRestorePurchasesActivity> screen = Robolectric.buildActivity(RusRestorePurchasesActivity.class, buy()).setup();
        // The account picker opened by a tap stays closed when the screen is recreated.
        screen.get().findViewById(R.id.btn_action).performClick();
        // Removes the picker request made by the tap, so the check after recreate() sees only new
        // requests.
        shadowOf(screen.get()).getNextStartedActivityForResult();
        screen.recreate();
        assertNull(shadowOf(screen.get()).getNextStartedActivityForResult());

        RusRestorePurchasesActivity activity = screen.get();
        chooseEmail(activity, "not an e-mail");
        // Text that is not an e-mail address gets the validation error and goes no further.
        assertEquals(app.getString(R.string.rus_pay_email_validation_error), latestDialogMessage());

        chooseEmail(activity, "driver@example.com");
        activity.findViewById(R.id.btn_action).performClick();
        TextView step = activity.findViewById(R.id.tv_step_title);
        // Waits for the title that reports no purchases found for this address.
        AppHost.idleUntil(() -> app.getString(R.string.rus_pay_restore_success_no_purchases_title)
                .contentEquals(step.getText()), 5000);
        assertTrue(Settings.getInstance(app).isFree());
    }

    /** Opens the purchase screen as the Full version tile does, taps Buy and returns the screen that it starts. */
    private Intent buy() {
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        purchase.findViewById(R.id.btn_buy).performClick();
        // Keeps the started intent and clears the rest, so later getNextStartedActivity calls
        // don't see starts from this purchase screen.
        Intent next = shadowOf(app).getNextStartedActivity();
        shadowOf(app).clearNextStartedActivities();
        return next;
    }

    /** Taps the choose-e-mail button and answers the account picker with this name. */
    private static void chooseEmail(Activity activity, String email) {
        activity.findViewById(R.id.btn_action).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // KEY_ACCOUNT_NAME is the extra in which AccountManager's picker returns the chosen
        // account name.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String latestDialogMessage() {
        // Idles first so a dialog shown by posted work is the latest one when it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }
}
