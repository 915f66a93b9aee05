package com.obmeren.obd;

import com.android.billingclient.api.PlayAccount;
import com.obmeren.obd.data.Settings;
import com.obmeren.obd.data.network.PaymentService;
import com.obmeren.obd.util.billing.BillingManager;

import org.robolectric.util.ReflectionHelpers;

/**
 * The App each test starts with (robolectric.properties): the process-wide singletons, which would
 * keep the previous test's App and settings, and the Play account start anew.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(Settings.class, "instance", null);
        ReflectionHelpers.setStaticField(BillingManager.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(PaymentService.class, "instance", null);
        PlayAccount.reset();
        super.onCreate();
    }
}
