/*
 * Validates the card number when its field loses focus, setting the invalid-number message on the
 * layout or clearing the error when the dialog accepts it.
 */
package com.melvizo.mobilepayments.ui

import android.view.View
import com.melvizo.mobilepayments.R
import com.google.android.material.textfield.TextInputLayout

class CardFormBottomDialogCardNumberFocusListener(
  private val layout: TextInputLayout,
  private val dialog: CardFormBottomDialog,
) : View.OnFocusChangeListener {
  override fun onFocusChange(view: View, hasFocus: Boolean) {
    if (!hasFocus) {
      layout.error =
        if (dialog.isCardNumberCorrect()) null
        else dialog.getString(R.string.melvizo_card_number_invalid)
    }
  }
}
