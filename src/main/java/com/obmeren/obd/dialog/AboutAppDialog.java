/*
 * Shows a static about screen from a layout resource and fills in its version label and short
 * description when the dialog is created.
 */
package com.obmeren.obd.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.obmeren.obd.R;

import java.util.Locale;

public class AboutAppDialog extends AlertDialog {

    public AboutAppDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views can only be found after setContentView. The version text is the resource label
        // plus the fixed suffix " 0.99", and the description template gets the developer email as
        // its format argument.
        setContentView(R.layout.dialog_about_app);

        ((TextView)findViewById(R.id.app_version))
                .setText(getContext().getString(R.string.about_app_dialog_version)
                        + " 0.99");

        ((TextView)findViewById(R.id.tv_short_description))
                .setText(String.format(Locale.US,
                        getContext().getString(R.string.about_app_dialog_short_app_description),
                        getContext().getString(R.string.developer_email)));
    }
}
