/*
 * Base class for the dialog fragments. It holds the argument keys for a title and a message, and
 * the helpers that write and read them in a Bundle. Reads return EMPTY_VALUE when the bundle is
 * null, empty or lacks the key.
 */
package com.obmeren.obd.ui.dialog;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class BaseDialogFragment extends DialogFragment {

    //region CONST
    public static final String KEY_TITLE = "KEY_TITLE";
    public static final String KEY_MESSAGE = "KEY_MESSAGE";
    public static final String EMPTY_VALUE = "";
    //endregion

    //region PUBLIC METHODS
    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // commitAllowingStateLoss lets show run even after the host has saved its state, where
        // commit would throw. A dialog added that way may be lost on restore.
        ft.commitAllowingStateLoss();
    }

    public static Bundle initArgs(String title, String message) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_MESSAGE, message);
        return bundle;
    }

    public static Bundle setArgs(Bundle bundle, String title, String message) {
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_MESSAGE, message);
        return bundle;
    }

    public String getTitleFromArgs(Bundle args) {
        return isExistsArg(args, KEY_TITLE) ? args.getString(KEY_TITLE, EMPTY_VALUE) : EMPTY_VALUE;
    }

    public String getMessageFromArgs(Bundle args) {
        return isExistsArg(args, KEY_MESSAGE) ? args.getString(KEY_MESSAGE, EMPTY_VALUE) : EMPTY_VALUE;
    }

    private boolean isExistsArg(Bundle args, String key) {
        return args != null && !args.isEmpty() && args.containsKey(key);
    }

    //endregion
}
