package com.obmeren.obd.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingStandIn;
import com.obmeren.obd.App;
import com.obmeren.obd.data.repository.PaymentRepository;
import com.obmeren.obd.util.billing.BillingManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The edition flags: free at first, full after a Google Play purchase or after a card purchase. */
@RunWith(RobolectricTestRunner.class)
public class EditionTest {

    @After
    public void tearDown() throws Exception {
        BillingStandIn.reset();
        // BillingManager is a process-wide singleton; each test has a new App.
        Field instance = BillingManager.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void playPurchaseMakesTheAppFull() {
        App app = App.getInstance();
        assertTrue(Settings.getInstance(app).isFree());
        BillingManager billing = app.getBillingManager();
        List<String> complaints = new ArrayList<>();
        billing.setCallBackListener(new BillingManager.PurchasesMainLooperCallBackListener() {
            public void updated(String product, boolean isUpdated) { }
            public void acknowledgedPurchases(String product) { }
            public void complainMessage(String message) { complaints.add(message); }
        });
        billing.connectBilling();
        shadowOf(Looper.getMainLooper()).idle();

        // A cancelled purchase flow is reported and leaves the app free.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        billing.launchBillingFlow(activity, billing.getProductDetails("full_app_version"));
        assertEquals("[Canceled]", complaints.toString());
        assertTrue(Settings.getInstance(app).isFree());

        // The account owns the product: restored on the next resume.
        BillingStandIn.givePurchase("full_app_version");
        billing.connectBilling();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Settings.getInstance(app).isFree());
    }

    @Test
    public void cardPurchaseMakesTheAppFull() {
        assertTrue(Settings.getInstance(App.getInstance()).isFree());
        new PaymentRepository().savePurchase("full_app_version");
        assertFalse(Settings.getInstance(App.getInstance()).isFree());
    }
}
