package com.melvizo.mobilepayments.ui

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.melvizo.mobilepayments.utils.DuplicateSpacesReplacer
import com.google.android.material.textfield.TextInputEditText
import java.util.Locale

class CardFormBottomDialogCardNameSpacesWatcher(
  private val editText: EditText,
  private val upperCaseEditText: TextInputEditText,
) : TextWatcher {

  private val regex = "\\s+".toRegex()

  override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
  }

  override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
  }

  override fun afterTextChanged(s: Editable?) {
    var processed = s?.toString() ?: ""
    if (processed.isNotEmpty()) {
      // Leading whitespace is dropped, and each whitespace run goes to DuplicateSpacesReplacer.
      // Text that was all whitespace becomes empty.
      processed = processed.trimStart().replace(regex, DuplicateSpacesReplacer)
    }

    // The watcher is detached during the rewrite so setTextKeepState does not call it again
    // recursively.
    editText.removeTextChangedListener(this)
    editText.setTextKeepState(processed)
    // The uppercase copy is not touched when the result is empty.
    if (processed.isNotBlank())
      upperCaseEditText.setTextKeepState(processed.uppercase(Locale.ROOT))
    editText.addTextChangedListener(this)
  }
}
