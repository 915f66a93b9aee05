/*
 * Shows a title and message taken from its arguments, with OK and Cancel buttons. Each button's
 * listener is read lazily: if none was set, or null was set, a listener that only dismisses the
 * dialog is created and stored on first access.
 */
package com.obmeren.obd.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class DefaultDialog extends BaseDialogFragment {

    //region CONST
    public static String TAG = "DefaultDialog";
    //endregion

    //region FIELDS
    private DialogInterface.OnClickListener onPositiveClickListener;
    private DialogInterface.OnClickListener onNegativeClickListener;
    //endregion

    //region PUBLIC METHODS
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Missing arguments give empty strings through getTitleFromArgs and getMessageFromArgs, so
        // the builder never gets a null title or message.
        String title = getTitleFromArgs(getArguments());
        String message = getMessageFromArgs(getArguments());
        return new AlertDialog
                .Builder(getContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, getOnPositiveClickListener())
                .setNegativeButton(android.R.string.cancel, getOnNegativeClickListener())
                .create();
    }
    //endregion

    //region LISTENERS
    public DialogInterface.OnClickListener getOnPositiveClickListener() {
        // Passing null to setOnPositiveClickListener, as showDefaultDialog may, ends here with a
        // dismiss listener. The listener fields are not saved in the arguments, so after the
        // fragment is recreated both buttons fall back to dismiss.
        if (onPositiveClickListener == null) {
            onPositiveClickListener = initDismissListener();
        }
        return onPositiveClickListener;
    }

    public DialogInterface.OnClickListener getOnNegativeClickListener() {
        if (onNegativeClickListener == null) {
            onNegativeClickListener = initDismissListener();
        }
        return onNegativeClickListener;
    }

    private DialogInterface.OnClickListener initDismissListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        };
    }

    public void setOnNegativeClickListener(DialogInterface.OnClickListener onNegativeClickListener) {
        this.onNegativeClickListener = onNegativeClickListener;
    }

    public void setOnPositiveClickListener(DialogInterface.OnClickListener onPositiveClickListener) {
        this.onPositiveClickListener = onPositiveClickListener;
    }
    //endregion


}
