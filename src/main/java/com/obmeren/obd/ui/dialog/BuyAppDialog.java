/*
 * Offers to buy the app, using a message taken from the KEY_MESSAGE argument. The buy button opens
 * PurchaseActivity and cancel just closes. When the fragment resumes and Settings reports the app
 * is no longer free, the dialog closes itself, for example on coming back from PurchaseActivity
 * after isFree has turned false.
 */
package com.obmeren.obd.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.obmeren.obd.R;
import com.obmeren.obd.data.Settings;
import com.obmeren.obd.ui.activity.purchase.PurchaseActivity;

public class BuyAppDialog extends BaseDialogFragment {

    //region CONSTANTS
    public static String TAG = "BUY_APP_DIALOG";
    //endregion

    //region PUBLIC METHODS
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments must be set before showing, as showBuyAppDialog does; without them
        // getArguments is null and this line throws.
        String message = getArguments().getString(KEY_MESSAGE);
        return new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.txt_btn_buy), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(getActivity(), PurchaseActivity.class);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!Settings.getInstance(getContext()).isFree()) {
            getDialog().dismiss();
        }
    }
    //endregion
}
