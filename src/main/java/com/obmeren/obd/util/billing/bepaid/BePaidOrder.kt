/*
 * Carries the order details that BePaidClient.pay turns into a checkout; priceByn is in major
 * units.
 */
package com.obmeren.obd.util.billing.bepaid

data class BePaidOrder(
    val trackingId: Long,
    val priceByn: Float,
    val description: String,
    val productId: String,
    val email: String,
)
