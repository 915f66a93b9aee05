/*
 * Mutable product data: integer title and description defaulting to -1, BYN and RUB prices, and an
 * email defaulting to empty.
 */
package com.obmeren.obd.ui.model.purchases

data class RussiaPurchaseProduct(
    var title: Int = -1,
    var description: Int = -1,
    var priceByn: Float = 0F,
    var priceRub: Float = 0F,
    var email: String = ""
)
