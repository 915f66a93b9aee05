/*
 * A single-method callback for reacting to a dialog being dismissed.
 */
package com.renbetix.dialog;

public interface DialogDismissedListener {
    void onDialogDismissed();
}
