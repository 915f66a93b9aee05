/*
 * Asks the user to accept the privacy policy, showing the policy page in a WebView with accept and
 * decline buttons. Accept is enabled only while the checkbox is ticked. Accepting stores the
 * choice in Settings, dismisses the dialog and then calls the callback. Decline only calls the
 * callback and leaves the dialog open, and neither back presses nor outside touches close it, so
 * the callback owner decides what happens next.
 */
package com.obmeren.obd.ui.dialog;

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

    //region FIELDS
    private PrivacyPolicyCallback callback;
    //endregion

    //region CONSTRUCTOR
    public AcceptPrivacyPolicyDialog(Context context, PrivacyPolicyCallback callback) {
        super(context);
        this.callback = callback;
    }
    //endregion

    //region Override methods AlertDialog
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_accept_privacy_policy);

        WebView webView = findViewById(R.id.wv_content);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://policy-site.example/privacy-policy");

        // Declared final so the checkbox listener can enable it. Its starting enabled state comes
        // from the layout.
        final TextView btnAccept = findViewById(R.id.btn_accept);
        TextView btnDecline = findViewById(R.id.btn_decline);
        btnAccept.setOnClickListener(this);
        btnDecline.setOnClickListener(this);

        CheckBox checkBox = findViewById(R.id.chb);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                btnAccept.setEnabled(isChecked);
            }
        });

        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_accept:
                // The acceptance is saved before dismiss and before accepted() runs, so code
                // reacting to the callback already sees it recorded.
                Settings.getInstance(getContext()).setPrivacyPolicyAccepted();
                dismiss();
                callback.accepted();
                break;
            case R.id.btn_decline:
                callback.declined();
                break;
        }
    }
    //endregion

    @Override
    public void onBackPressed() {
    }

    //region HELPER CLASSES
    public interface PrivacyPolicyCallback {
        void accepted();

        void declined();
    }
    //endregion

}
