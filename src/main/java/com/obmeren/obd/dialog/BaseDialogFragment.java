/*
 * Base class for the app's dialog fragments. It packs a title and message into an argument bundle
 * under shared keys, reads them back with an empty-string fallback, and adds the fragment through
 * a transaction that tolerates state loss.
 */
package com.obmeren.obd.dialog;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class BaseDialogFragment extends DialogFragment {
    public static final String KEY_TITLE = "KEY_TITLE";
    public static final String KEY_MESSAGE = "KEY_MESSAGE";
    public static final String EMPTY_VALUE = "";

    /**
     * Uses commitAllowingStateLoss so that showing the dialog after the host has saved its state
     * does not throw. The fragment is added without being put on the back stack.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    public static Bundle initArgs(String title, String message) {
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_MESSAGE, message);
        return args;
    }

    /**
     * Writes into the caller's bundle and returns that same bundle, while initArgs creates a new
     * one.
     */
    public static Bundle setArgs(Bundle args, String title, String message) {
        args.putString(KEY_TITLE, title);
        args.putString(KEY_MESSAGE, message);
        return  args;
    }

    /**
     * Returns "" when args is null or empty, when the key is missing, and when the key maps to
     * null.
     */
    public String getTitleFromArgs(Bundle args) {
        if (isExistsArg(args, KEY_TITLE)) {
            return args.getString(KEY_TITLE, EMPTY_VALUE);
        }
        return EMPTY_VALUE;
    }

    public String getMessageFromArgs(Bundle args) {
        if (isExistsArg(args, KEY_MESSAGE)) {
            return args.getString(KEY_MESSAGE, EMPTY_VALUE);
        }
        return EMPTY_VALUE;
    }

    private boolean isExistsArg(Bundle args, String key) {
        return args != null && !args.isEmpty() && args.containsKey(key);
    }
}
