package com.melvizo.mobilepayments.ui

import android.content.DialogInterface

/**
 * Forwards every button click, with its which value, to handleDialogClick1.
 */
class CardFormBottomDialogClickListener1(private val dialog: CardFormBottomDialog) :
  DialogInterface.OnClickListener {
  override fun onClick(dialogInterface: DialogInterface, which: Int) {
    dialog.handleDialogClick1(dialogInterface, which)
  }
}
