/*
 * Builds a message dialog with a settings button and a cancel button. The message comes from
 * fragment arguments built by initArgs with an empty title. The positive-button listener is kept
 * in a field. It has to be set through setOnPositiveClickListener before onCreateDialog runs,
 * because the builder captures it at that point.
 */
package com.obmeren.obd.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.obmeren.obd.R;

public class SettingsDialogFragment extends BaseDialogFragment {
    public static String TAG = "SETTINGS_DIALOG_TAG";

    private DialogInterface.OnClickListener mOnPositiveClickListener;
    private String message;

    static SettingsDialogFragment newInstance(String message) {
        SettingsDialogFragment dialogFragment = new SettingsDialogFragment();
        dialogFragment.setArguments(initArgs("", message));
        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if (getArguments() != null) {
            Bundle args = getArguments();
            // Without arguments, message keeps whatever value the field already holds.
            message = getMessageFromArgs(args);
        }

        return new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton(R.string.txt_btn_settings, mOnPositiveClickListener)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }

    /**
     * The listener lives only in this instance, not in the arguments, so a newly created fragment
     * starts with none until this is called again.
     */
    public void setOnPositiveClickListener(DialogInterface.OnClickListener onPositiveClickListener) {
        this.mOnPositiveClickListener = onPositiveClickListener;
    }
}
