/*
 * Shows a single-button dialog whose title, message and OK listener are set through setters before
 * show. These values live only in fields, not in the arguments, so a recreated fragment loses
 * them.
 */
package com.obmeren.obd.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class OkDialog extends BaseDialogFragment {

    //region FIELDS
    private String mTitle;
    private String mMessage;
    /**
     * A null listener still gives an OK button, which closes the dialog by AlertDialog's default
     * handling.
     */
    private DialogInterface.OnClickListener mOnClickListener;
    public static String TAG = "OK_DIALOG_TAG";
    //endregion

    //region PUBLIC METHODS
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog
                .Builder(getContext())
                .setTitle(mTitle)
                .setMessage(mMessage)
                .setPositiveButton(android.R.string.ok, mOnClickListener)
                .create();
    }

    public void setMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    public void setOnClickListener(DialogInterface.OnClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }
    //endregion
}
