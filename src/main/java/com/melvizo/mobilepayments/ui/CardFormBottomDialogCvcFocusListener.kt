package com.melvizo.mobilepayments.ui

import android.view.View
import com.google.android.material.textfield.TextInputLayout

class CardFormBottomDialogCvcFocusListener(
  private val layout: TextInputLayout,
  private val dialog: CardFormBottomDialog,
) : View.OnFocusChangeListener {
  override fun onFocusChange(view: View, hasFocus: Boolean) {
    if (!hasFocus) {
      // Checked on focus loss. The CVC error text comes from dialog.getCvcError().
      layout.error = if (dialog.isCVCCorrect()) null else dialog.getCvcError()
    }
  }
}
