package com.melvizo.mobilepayments.ui

import android.content.DialogInterface

/**
 * Forwards every button click, with its which value, to handleDialogClick8.
 */
class CardFormBottomDialogClickListener8(private val dialog: CardFormBottomDialog) :
  DialogInterface.OnClickListener {
  override fun onClick(dialogInterface: DialogInterface, which: Int) {
    dialog.handleDialogClick8(dialogInterface, which)
  }
}
