// Stand-in for the melvizo payment SDK's result callback (com.melvizo.mobilepayments.sdk.OnResultListener).
package com.melvizo.mobilepayments.sdk

import com.melvizo.mobilepayments.models.network.response.MelviZoResponse

interface OnResultListener {
    fun onTokenReady(token: String)

    fun onPaymentFinished(melviZoResponse: MelviZoResponse, cardToken: String?)
}
