package com.melvizo.mobilepayments.ui

import android.content.DialogInterface

/**
 * Forwards every button click, with its which value, to handlePayNoClick.
 */
class CardFormBottomDialogPayNoListener(private val dialog: CardFormBottomDialog) :
  DialogInterface.OnClickListener {
  override fun onClick(dialogInterface: DialogInterface, which: Int) {
    dialog.handlePayNoClick(dialogInterface, which)
  }
}
