/*
 * Shows a purchase prompt whose message comes from the KEY_MESSAGE argument. The buy button opens
 * PurchaseActivity, and cancel only closes the prompt.
 */
package com.obmeren.obd.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.obmeren.obd.R;
import com.obmeren.obd.activity.PurchaseActivity;
import com.obmeren.obd.data.Settings;

public class BuyAppDialog extends BaseDialogFragment{

    public static String TAG = "BUY_APP_DIALOG";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments must be set before the dialog is shown. showBuyAppDialog supplies only the
        // message, so no title appears.
        Bundle args = getArguments();
        String message = args.getString(KEY_MESSAGE);
        return new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.txt_btn_buy), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(getLifecycleActivity(), PurchaseActivity.class);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so returning from the purchase screen after the app stops
        // being free closes the prompt.
        if (!Settings.getInstance(getContext()).isFree()) {
            getDialog().dismiss();
        }
    }
}
