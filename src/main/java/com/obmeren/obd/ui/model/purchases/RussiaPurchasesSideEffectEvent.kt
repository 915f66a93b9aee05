/*
 * Side effects extend RussiaPurchasesEvent, so anything accepting the base event also takes them.
 * They cover closing, an error dialog, email choice and showing card input.
 */
package com.obmeren.obd.ui.model.purchases

import android.content.DialogInterface

sealed class RussiaPurchasesSideEffectEvent : RussiaPurchasesEvent() {
    object CloseScreen : RussiaPurchasesSideEffectEvent()
    /**
     * The message is an Int, not text, and the click listener may be null.
     */
    data class ShowErrorDialog(
        val message: Int,
        val onClickListener: DialogInterface.OnClickListener?
    ) : RussiaPurchasesSideEffectEvent()

    object ChooseEmailBtnClick : RussiaPurchasesSideEffectEvent()
    object ShowBankCardDetailsInputForm : RussiaPurchasesSideEffectEvent()
}
