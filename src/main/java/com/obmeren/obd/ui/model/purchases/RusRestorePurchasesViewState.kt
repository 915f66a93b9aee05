/*
 * Screen states for restoring purchases: four data-class states each wrap a
 * RusRestorePurchasesUiModel and are compared by value, while the loading state is a single object
 * carrying no data.
 */
package com.obmeren.obd.ui.model.purchases

sealed class RusRestorePurchasesViewState {
    data class ReadyForRestoreViewState(val product: RusRestorePurchasesUiModel) : RusRestorePurchasesViewState()
    data class ChooseEmailViewState(val product: RusRestorePurchasesUiModel) : RusRestorePurchasesViewState()
    data class SuccessPurchasesRestoredViewState(val product: RusRestorePurchasesUiModel) : RusRestorePurchasesViewState()
    data class SuccessNoPurchasesRestoredViewState(val product: RusRestorePurchasesUiModel) : RusRestorePurchasesViewState()
    object LoadingPurchasesScreenViewState : RusRestorePurchasesViewState()
}
