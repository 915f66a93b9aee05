/*
 * Static helpers for the Mobile Ads SDK. One starts SDK initialisation with an empty completion
 * callback. The other registers a fixed list of test device ids in the global request
 * configuration.
 */
package com.obmeren.obd.ads;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Arrays;

public class MobileAdsHelper {

    /**
     * Defaults to false. InterstitialAdHelper reads it to choose between the test and the regular
     * ad unit id.
     */
    public static boolean isTestAds;

    public static void initMobileAds(Context context) {
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {
            }
        });
    }

    public static void setRequestConfiguration() {
        RequestConfiguration requestConfiguration =
            new RequestConfiguration.Builder()
                .setTestDeviceIds(Arrays.asList("B3EEABB8EE11C2BE770B684D95219ECB",
                    "4DE4D14531FBF0A29DEAAAFB02E0742D",
                    "B777FE23D116FBD258411E5546254721"))
                .build();
        // The configuration is global to the SDK, so repeated calls just replace it with the same
        // values.
        MobileAds.setRequestConfiguration(requestConfiguration);
    }
}
