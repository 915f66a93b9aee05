/*
 * Handles app start: it first enforces privacy policy acceptance, then configures command logging
 * and settings and shows an animated splash before moving on to MainActivity. On Android 5.0 and
 * 5.1 the policy is marked accepted without a dialog and the activity restarts itself; on other
 * versions the dialog helper decides whether to stop here and wait for the callback. A delayed
 * Runnable flags the splash as done after two seconds and calls maybeStartMainActivity, which
 * starts ads when the app is free, resets the rate-app flags, opens the main screen and finishes.
 * The notification channel used for connection status is created on Android 8.0 and later.
 */
package com.obmeren.obd.ui.activity;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.obmeren.obd.R;
import com.obmeren.obd.util.ads.MobileAdsHelper;
import com.obmeren.obd.animation.SplashScreenAnimation;
import com.obmeren.obd.data.Settings;
import com.obmeren.obd.ui.dialog.AcceptPrivacyPolicyDialog;
import com.obmeren.obd.ui.dialog.DialogHelper;
import com.obmeren.obd.obdcommands.utils.CmdLogger;
import com.obmeren.obd.util.Log;

public class SplashActivity extends AppCompatActivity {
    public static final String CONNECT_CHANNEL_ID = "com.obmeren.obd.connect";

    private static final String TAG = "SplashActivity";

    private ImageView ivLogo;
    private TextView tvBottomText;
    private TextView tvTopText;

    private SplashScreenAnimation animation;
    private boolean isAnimationCompleted = false;
    /**
     * Holds the delayed start of MainActivity, which onDestroy removes with every other pending
     * callback.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        AcceptPrivacyPolicyDialog.PrivacyPolicyCallback privacyPolicyCallback = new AcceptPrivacyPolicyDialog.PrivacyPolicyCallback() {
            @Override
            public void accepted() {
                // Finishes this instance and starts a fresh one, which checks the acceptance again
                // and goes on to the splash.
                finish();
                Intent intent = new Intent(SplashActivity.this, SplashActivity.class);
                startActivity(intent);
            }

            @Override
            public void declined() {
                finish();
            }
        };

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Accepted once, on the first start; the restarted activity goes on past this.
            if (!Settings.getInstance(this).isPrivacyPolicyAccepted()) {
                Settings.getInstance(this).setPrivacyPolicyAccepted();
                privacyPolicyCallback.accepted();
                return;
            }
        } else {
            // When the helper returns true, onCreate stops here and the rest of startup runs only
            // in the restarted instance after the user accepts.
            if (DialogHelper.showAcceptPrivacyPolicyDialog(this, privacyPolicyCallback)) {
                return;
            }
        }

        // Reads the log preference once at startup and hands it to CmdLogger.
        CmdLogger.setWriteCmdLog(SettingsActivity.isWriteCmdLog(this));

        Settings.getInstance(getApplicationContext()).setIsAppFree(true);

        initViews();
        animation = new SplashScreenAnimation();


        // After two seconds the splash counts as done; maybeStartMainActivity only moves on once
        // this flag is set.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isAnimationCompleted = true;
                maybeStartMainActivity();
            }
        }, 2000);
        // Notification channels exist only from Android 8.0, and creating one again with the same
        // ID on later launches does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }
    }

    @Override
    protected void onDestroy() {
        // A user who left during the splash is not taken to the main screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initViews() {
        ivLogo = findViewById(R.id.iv_logo);
        tvBottomText = findViewById(R.id.tv_title);
        tvTopText = findViewById(R.id.tv_company_name);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The animation is null when onCreate returned early for the privacy policy, so nothing is
        // animated then.
        if (hasFocus && animation != null) {
            animation.animateLogo(ivLogo);
            animation.animateSplashText(tvTopText, tvBottomText);
        }
    }

    /**
     * Logs an error and shows it in an alert dialog.
     */
    void complain(String message) {
        Log.e(TAG, "**** Diagnostician App Error: " + message);
        alert("Error: " + message);
    }

    /**
     * Shows an alert Dialog with a specific message and the OK button
     */
    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton(android.R.string.ok, null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    private void maybeStartMainActivity() {
        if (isAnimationCompleted) {
            if (Settings.getInstance(this).isFree()) {
                // Ads are initialised only when the free flag is set, which onCreate sets to true
                // just before the splash starts.
                MobileAdsHelper.initMobileAds(this, error -> { });
            }

            // Both rate-app flags are reset on each launch that reaches the main screen.
            Settings.getInstance(getApplicationContext()).setRateAppDialogShowed(false);
            Settings.getInstance(getApplicationContext()).setTimeToShowRateAppDialog(false);
            startActivity(new Intent(this, MainActivity.class));
            // Finishing keeps the splash out of the back stack, so back from MainActivity does not
            // return here.
            finish();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createChannel() {
        // The channel's ID is CONNECT_CHANNEL_ID and its user-visible name comes from resources,
        // with default importance.
        NotificationChannel connectChannel = new NotificationChannel(
                CONNECT_CHANNEL_ID,
                getResources().getString(R.string.channel_name_connection_status),
                NotificationManager.IMPORTANCE_DEFAULT
        );

        // Configure the connect notification channel.
        connectChannel.enableLights(true);
        connectChannel.enableVibration(true);
        connectChannel.setLightColor(Color.GREEN);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(connectChannel);

    }
}
