/*
 * Mutable restore-purchases screen data; the Int fields title and description default to -1.
 */
package com.obmeren.obd.ui.model.purchases

data class RusRestorePurchasesUiModel(
    var title: Int = -1,
    var description: Int = -1,
    var email: String = "",
)
