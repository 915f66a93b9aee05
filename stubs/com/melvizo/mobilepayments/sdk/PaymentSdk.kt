// Stand-in for the melvizo payment SDK's service side (com.melvizo.mobilepayments.sdk.PaymentSdk).
// No payment service is reached: a checkout gets a token for the card form, and every card payment
// is refused (ResponseStatus.FAILED), so nothing is ever paid.
package com.melvizo.mobilepayments.sdk

import com.melvizo.mobilepayments.models.network.request.TokenCheckoutData
import com.melvizo.mobilepayments.models.network.response.MelviZoResponse
import com.melvizo.mobilepayments.models.network.response.ResponseStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PaymentSdk internal constructor() {
    private val listeners = ArrayList<OnResultListener>()

    fun addCallBackListener(listener: OnResultListener) {
        listeners.add(listener)
    }

    suspend fun getPaymentToken(tokenCheckoutData: TokenCheckoutData) {
        withContext(Dispatchers.Main) {
            current = this@PaymentSdk
            listeners.forEach { it.onTokenReady("token-" + tokenCheckoutData.checkout.order.trackingId) }
        }
    }

    /** The card form hands in the card here; the stand-in refuses the payment. */
    internal fun payByCard(number: String, holder: String, expiry: String, cvc: String) {
        listeners.forEach { it.onPaymentFinished(MelviZoResponse(ResponseStatus.FAILED), null) }
    }

    internal companion object {
        /** The SDK whose checkout the card form pays. */
        var current: PaymentSdk? = null
    }
}
