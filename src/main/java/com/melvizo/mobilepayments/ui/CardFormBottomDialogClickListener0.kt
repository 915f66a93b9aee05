package com.melvizo.mobilepayments.ui

import android.content.DialogInterface

/**
 * Forwards every button click, with its which value, to handleDialogClick0.
 */
class CardFormBottomDialogClickListener0(private val dialog: CardFormBottomDialog) : DialogInterface.OnClickListener {
  override fun onClick(dialogInterface: DialogInterface, which: Int) {
    dialog.handleDialogClick0(dialogInterface, which)
  }
}
