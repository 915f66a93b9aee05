/*
 * Shows the about screen: a version label, a short description whose format string receives the
 * developer email, and a link to ad privacy options. The link is shown only when MobileAdsHelper
 * reports that privacy options are required. The activity is kept because the privacy options form
 * is opened from it after this dialog is cancelled.
 */
package com.obmeren.obd.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obmeren.obd.R;
import com.obmeren.obd.util.ads.MobileAdsHelper;

import java.util.Locale;

public class AboutAppDialog extends AlertDialog {

    private Activity activity;

    public AboutAppDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_about_app);
        TextView tvVersion = findViewById(R.id.app_version);
        tvVersion.setText(getContext().getString(R.string.about_app_dialog_version) + " 1.109");

        TextView tvShortDescription = findViewById(R.id.tv_short_description);
        // The description string is a format string whose placeholder receives the developer email
        // string.
        tvShortDescription.setText(String.format(Locale.US,
                getContext().getString(R.string.about_app_dialog_short_app_description),
                getContext().getString(R.string.developer_email)
        ));

        TextView tvAdvertisementConsent = findViewById(R.id.tv_advertisement_consent);
        if (MobileAdsHelper.isPrivacyOptionsRequired) {
            tvAdvertisementConsent.setVisibility(View.VISIBLE);
            tvAdvertisementConsent.setOnClickListener(v -> {
                // The dialog is cancelled before the form opens. A form error is then shown as a
                // short toast, and a null error shows nothing.
                cancel();
                MobileAdsHelper.showPrivacyOptionsForm(activity, formError -> {
                    if (formError != null) {
                        Toast.makeText(getContext(), formError.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            });
        } else {
            tvAdvertisementConsent.setVisibility(View.GONE);
        }

    }
}
