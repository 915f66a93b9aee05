/*
 * Normalizes the cardholder name after every edit by trimming leading whitespace, passing each
 * whitespace run to DuplicateSpacesReplacer and writing the result back through the field.
 */
package com.melvizo.mobilepayments.ui

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.melvizo.mobilepayments.utils.DuplicateSpacesReplacer
import java.util.Locale

class CardFormBottomDialogCardNameSpacesWatcher(
  private val editText: EditText,
) : TextWatcher {

  /**
   * Matches one or more whitespace characters, so tabs and newlines are handled as spaces too.
   */
  private val regex = "\\s+".toRegex()

  override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
  }

  override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
  }

  override fun afterTextChanged(s: Editable?) {
    var processed = s?.toString() ?: ""
    if (processed.isNotEmpty()) {
      processed = processed.trimStart().replace(regex, DuplicateSpacesReplacer)
    }

    // Detached during the writes, since each setTextKeepState would otherwise re-enter
    // afterTextChanged recursively.
    editText.removeTextChangedListener(this)
    editText.setTextKeepState(processed)
    // The text is upper-cased only when the result is not blank.
    if (processed.isNotBlank())
      // Locale.ROOT keeps the case mapping independent of the device language.
      editText.setTextKeepState(processed.uppercase(Locale.ROOT))
    editText.addTextChangedListener(this)
  }
}
