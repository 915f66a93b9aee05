/*
 * Handles CVC edits like the other field watchers: it clears the error while the field is focused,
 * calls changeFocus when the dialog accepts the current length, and refreshes the dialog's card
 * state.
 */
package com.melvizo.mobilepayments.ui

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout

class CardFormBottomDialogCvcTextWatcher(
  private val layout: TextInputLayout,
  private val changeFocus: (editText: EditText?) -> Boolean,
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

    // The Boolean that changeFocus returns is ignored.
    if (!s.isNullOrEmpty() && dialog.isCardCvcLengthAccepted(s.length)) {
      layout.editText?.let(changeFocus)
    }

    dialog.updateCardState()
  }
}
