/*
 * Shows a title and message from the fragment arguments with OK and Cancel buttons. Each button
 * runs the listener the caller set, or a listener that just dismisses if none was set.
 */
package com.obmeren.obd.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class DefaultDialog extends BaseDialogFragment {

    public static String TAG = "DefaultDialog";

    /**
     * These listeners live only in fields, not in the arguments. A fragment recreated by the
     * framework starts with both null, so its buttons fall back to dismissing.
     */
    private DialogInterface.OnClickListener onPositiveClickListener;
    private DialogInterface.OnClickListener onNegativeClickListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String title = getTitleFromArgs(getArguments());
        final String message = getMessageFromArgs(getArguments());
        return new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        getOnPositiveClickListener())
                .setNegativeButton(android.R.string.cancel,
                        getOnNegativeClickListener())
                .create();
    }

    public void setOnPositiveClickListener(DialogInterface.OnClickListener onClickListener) {
        this.onPositiveClickListener = onClickListener;
    }

    public void setOnNegativeClickListener(DialogInterface.OnClickListener onClickListener) {
        this.onNegativeClickListener = onClickListener;
    }

    /**
     * Stores the fallback the first time, so later calls return the same listener object.
     */
    public DialogInterface.OnClickListener getOnPositiveClickListener() {
        if (null == onPositiveClickListener) {
            this.onPositiveClickListener = initDismissListener();
        }
        return onPositiveClickListener;
    }

    public DialogInterface.OnClickListener getOnNegativeClickListener() {
        if (null == onNegativeClickListener) {
            this.onNegativeClickListener = initDismissListener();
        }
        return onNegativeClickListener;
    }

    /**
     * Each call makes a new listener, and that listener only closes the dialog it was clicked in.
     */
    private DialogInterface.OnClickListener initDismissListener() {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        };
    }
}
