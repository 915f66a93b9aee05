// Stand-in for the melvizo payment SDK's builder (com.melvizo.mobilepayments.sdk.PaymentSdkBuilder).
// The settings are taken and ignored: the stand-in SDK reaches no payment service.
package com.melvizo.mobilepayments.sdk

class PaymentSdkBuilder {
    fun setDebugMode(debugMode: Boolean) = this

    fun setPublicKey(publicKey: String) = this

    fun setCardNumberFieldVisibility(visible: Boolean) = this

    fun setCardCVCFieldVisibility(visible: Boolean) = this

    fun setCardDateFieldVisibility(visible: Boolean) = this

    fun setCardHolderFieldVisibility(visible: Boolean) = this

    fun setEndpoint(endpoint: String) = this

    fun build() = PaymentSdk()
}
