// Stand-in for the melvizo payment SDK's checkout (com.melvizo.mobilepayments.models.network.request.Checkout).
package com.melvizo.mobilepayments.models.network.request

data class Checkout(
    val isTest: Boolean,
    val transactionType: TransactionType,
    val order: Order,
    val settings: Settings,
    val customer: Customer? = null,
)
