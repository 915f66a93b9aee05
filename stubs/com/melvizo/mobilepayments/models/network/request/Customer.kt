// Stand-in for the melvizo payment SDK's customer (com.melvizo.mobilepayments.models.network.request.Customer).
package com.melvizo.mobilepayments.models.network.request

data class Customer(val email: String? = null)
