// Stand-in for the melvizo payment SDK's order (com.melvizo.mobilepayments.models.network.request.Order).
package com.melvizo.mobilepayments.models.network.request

data class Order(
    val amount: Long,
    val currency: String,
    val description: String,
    val trackingId: String?,
    val additionalData: AdditionalData? = null,
)
