// Stand-in for the melvizo payment SDK's transaction type (com.melvizo.mobilepayments.models.network.request.TransactionType).
package com.melvizo.mobilepayments.models.network.request

enum class TransactionType {
    PAYMENT
}
