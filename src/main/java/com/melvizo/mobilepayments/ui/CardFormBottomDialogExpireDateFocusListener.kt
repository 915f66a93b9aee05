/*
 * Validates the expiry date when its field loses focus, setting the invalid-expiration message on
 * the layout or clearing it; gaining focus leaves the error unchanged.
 */
package com.melvizo.mobilepayments.ui

import android.view.View
import com.melvizo.mobilepayments.R
import com.google.android.material.textfield.TextInputLayout

class CardFormBottomDialogExpireDateFocusListener(
  private val layout: TextInputLayout,
  private val dialog: CardFormBottomDialog,
) : View.OnFocusChangeListener {
  override fun onFocusChange(view: View, hasFocus: Boolean) {
    if (!hasFocus) {
      layout.error =
        if (dialog.isExpiryCorrect()) null
        else dialog.getString(R.string.melvizo_expiration_invalid)
    }
  }
}
