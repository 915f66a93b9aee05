/*
 * View states for the purchase flow: two loading states carry no data, and three states each wrap
 * a RussiaPurchaseProduct.
 */
package com.obmeren.obd.ui.model.purchases

sealed class RussiaPurchasesViewState {
    object FirstScreenLoadingViewState : RussiaPurchasesViewState()
    /**
     * As data classes, two states of one type are equal when their products have equal fields.
     */
    data class ChooseEmailViewState(
        val product: RussiaPurchaseProduct
    ) : RussiaPurchasesViewState()

    data class ReadyForPaymentViewState(
        val product: RussiaPurchaseProduct
    ) : RussiaPurchasesViewState()

    data class SuccessPaymentViewState(
        val product: RussiaPurchaseProduct
    ) : RussiaPurchasesViewState()

    object LoadingCardPaymentScreenViewState : RussiaPurchasesViewState()
}
