/*
 * Shows a dialog with a single OK button; its title, message and click listener are set through
 * setters before it is shown.
 */
package com.obmeren.obd.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class OkDialog extends BaseDialogFragment {
    public static String TAG = "OK_DIALOG_TAG";

    /**
     * Even with a null listener the OK button works, because AlertDialog closes itself after a
     * button click.
     */
    private DialogInterface.OnClickListener mOnClickListener;

    /**
     * These are not saved in the arguments, so a recreated instance shows neither title nor
     * message.
     */
    private String mTitle;
    private String mMessage;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getContext()).
                setTitle(mTitle).
                setMessage(mMessage).
                setPositiveButton(android.R.string.ok, mOnClickListener).
                create();
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public void setOnClickListener(DialogInterface.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }
}
