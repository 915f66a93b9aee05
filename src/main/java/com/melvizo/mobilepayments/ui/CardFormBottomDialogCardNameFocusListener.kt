/*
 * Validates the cardholder name when its field loses focus, showing the required-name message on
 * the layout or clearing the error when the dialog accepts it.
 */
package com.melvizo.mobilepayments.ui

import android.view.View
import com.melvizo.mobilepayments.R
import com.google.android.material.textfield.TextInputLayout

class CardFormBottomDialogCardNameFocusListener(
  private val layout: TextInputLayout,
  private val dialog: CardFormBottomDialog,
) : View.OnFocusChangeListener {
  override fun onFocusChange(view: View, hasFocus: Boolean) {
    // Gaining focus changes nothing here, so a shown error stays until the next edit.
    if (!hasFocus) {
      layout.error =
        if (dialog.isCardNameCorrect()) null
        else dialog.getString(R.string.melvizo_cardholder_name_required)
    }
  }
}
