/*
 * Events for the purchase flow: creation with a nullable Bundle, a pay click, and a selected email
 * that may be null.
 */
package com.obmeren.obd.ui.model.purchases

import android.os.Bundle

sealed class RussiaPurchasesEvent {
    data class CreateCurrentScreen(val bundle: Bundle?) : RussiaPurchasesEvent()
    object PayBtnClick : RussiaPurchasesEvent()
    data class SelectedEmail(val email: String?) : RussiaPurchasesEvent()
}
