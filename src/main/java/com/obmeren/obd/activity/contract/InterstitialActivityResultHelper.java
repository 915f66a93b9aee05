/*
 * Pairs a start-for-result contract with a callback for an activity-result launcher. When the
 * launched activity returns, the callback offers an interstitial ad on the given activity, starts
 * loading the next ad, and then calls the registered listener. The listener field is read when the
 * callback runs, so it can be set or replaced after the callback is built. Any exception in these
 * steps is logged together with the result and swallowed.
 */
package com.obmeren.obd.activity.contract;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContracts;

import com.obmeren.obd.ads.InterstitialAdHelper;
import com.obmeren.obd.data.Settings;
import com.obmeren.obd.util.Log;

public class InterstitialActivityResultHelper {
    private final static String TAG = InterstitialActivityResultHelper.class.getName();

    private final InterstitialAdHelper interstitialAdHelper;
    private OnInterstitialActivityResultCallBackListener callBackListener;

    public InterstitialActivityResultHelper(InterstitialAdHelper interstitialAdHelper) {
        this.interstitialAdHelper = interstitialAdHelper;
    }

    public ActivityResultContracts.StartActivityForResult getContract() {
        return new ActivityResultContracts.StartActivityForResult();
    }

    public ActivityResultCallback<ActivityResult> getResultCallback(Activity activity) {
        // The result's code and data are not examined; they only appear in the log message on
        // failure.
        return result -> {
            try {
                if (interstitialAdHelper != null) {
                    Settings.getInstance(activity.getBaseContext()).isFree();
                    interstitialAdHelper.maybeShowInterstitialAd(activity);

                    interstitialAdHelper.loadAdInterstitialBanner();
                }

                if (callBackListener != null) {
                    callBackListener.onCallBack();
                }
            } catch (Exception e) {
                Log.e(TAG, "#onActivityResult -> result " + result + "\nException: " + e.getMessage());
                e.printStackTrace();
            }
        };
    }

    public void setCallBackListener(OnInterstitialActivityResultCallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }

    public interface OnInterstitialActivityResultCallBackListener {
        void onCallBack();
    }
}
