/*
 * Shows a modal dialog that loads the privacy policy page into a web view and asks the user to
 * accept or decline. Acceptance needs the checkbox ticked. It is saved in Settings and then
 * reported to the caller's callback. Back presses and outside touches do nothing, so the two
 * buttons are the only way to act.
 */
package com.obmeren.obd.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obmeren.obd.R;
import com.obmeren.obd.data.Settings;

public class AcceptPrivacyPolicyDialog extends AlertDialog implements View.OnClickListener {
    private PrivacyPolicyCallback callback;

    public AcceptPrivacyPolicyDialog(Context context, PrivacyPolicyCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_accept_privacy_policy);
        WebView webView = findViewById(R.id.wv_content);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://apps.example/privacy-policy");
        final TextView btnAccept = findViewById(R.id.btn_accept);
        TextView btnDecline = findViewById(R.id.btn_decline);
        btnAccept.setOnClickListener(this);
        btnDecline.setOnClickListener(this);
        CheckBox chb = findViewById(R.id.chb);
        // The accept button's enabled state follows the checkbox; before the first toggle, its
        // state comes from the layout.
        chb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    btnAccept.setEnabled(isChecked);
            }
        });
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Acceptance is saved before the dialog is dismissed and the callback is told, so the
            // callback already sees the accepted flag set.
            case R.id.btn_accept:
                Settings.getInstance(getContext()).setPrivacyPolicyAccepted();
                this.dismiss();
                callback.accepted();
                break;
            // Decline neither dismisses the dialog nor saves anything; the callback decides what
            // happens next.
            case R.id.btn_decline:
                callback.declined();
                break;
        }
    }

    @Override
    public void onBackPressed() {

    }

    public interface PrivacyPolicyCallback {
        void accepted();
        void declined();
    }
}
