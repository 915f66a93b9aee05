/*
 * Extension functions that open and close the on-screen keyboard for a view through the system
 * InputMethodManager.
 */
package com.melvizo.mobilepayments.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

fun View.showSoftKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

fun View.hideSoftKeyboard() {
    // Nullable context and cast make hiding do nothing when no manager exists or none is active.
    val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
    if (imm?.isActive == true) {
        imm.hideSoftInputFromWindow(windowToken, 0)
    }
}
