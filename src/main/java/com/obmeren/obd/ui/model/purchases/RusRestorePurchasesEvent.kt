/*
 * User and result events for restoring purchases; both events that carry an email allow a null
 * email.
 */
package com.obmeren.obd.ui.model.purchases

sealed class RusRestorePurchasesEvent {

    object RestorePurchasesBtnClick: RusRestorePurchasesEvent()
    data class SelectedEmail(val email: String?): RusRestorePurchasesEvent()
    data class PurchasesSuccessfullyRestored(val email: String?): RusRestorePurchasesEvent()
}
