/*
 * These side-effect events subclass RusRestorePurchasesEvent, so an exhaustive when over that
 * parent must also cover them.
 */
package com.obmeren.obd.ui.model.purchases

sealed class RusRestorePurchasesSideEffectEvent: RusRestorePurchasesEvent() {

    object ChooseEmailBtnClick: RusRestorePurchasesSideEffectEvent()
    object CloseScreen: RusRestorePurchasesSideEffectEvent()
    data class ShowErrorDialog(val message: Int): RusRestorePurchasesSideEffectEvent()
}
