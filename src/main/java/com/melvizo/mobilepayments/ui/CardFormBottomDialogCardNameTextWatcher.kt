/*
 * Reacts to cardholder name edits by clearing the layout error while the user types in the field,
 * then moving focus on through changeFocus once the text reaches maxCardHolderLength, and finally
 * asking the dialog to refresh card state.
 */
package com.melvizo.mobilepayments.ui

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout

class CardFormBottomDialogCardNameTextWatcher(
  private val layout: TextInputLayout,
  private val changeFocus: (editText: EditText?) -> Boolean,
  private val maxCardHolderLength: Int,
  private val dialog: CardFormBottomDialog,
) : TextWatcher {

  override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
  }

  override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
  }

  override fun afterTextChanged(s: Editable?) {
    layout.editText?.let { editText -> // if user retry input remove error
      if (editText.hasFocus()) {
        layout.error = null
      }
    }

    // Uses exact equality, so text that jumps past the limit, for example from a paste, does not
    // move focus.
    if (!s.isNullOrEmpty() && s.length == maxCardHolderLength) {
      layout.editText?.let(changeFocus)
    }

    dialog.updateCardState()
  }
}
