// Stand-in for the melvizo payment SDK's token request (com.melvizo.mobilepayments.models.network.request.TokenCheckoutData).
package com.melvizo.mobilepayments.models.network.request

data class TokenCheckoutData(val checkout: Checkout)
