/*
 * Submits a card payment for a BePaidOrder through the payment SDK and reports the outcome to the
 * OnResultListener given to the constructor. Each pay call builds a fresh SDK through
 * initPaymentSdk, which registers that listener and stores the instance in sdk. It then converts
 * the price to minor units, assembles the order, settings, customer and checkout, and requests a
 * payment token. getErrorMessage turns a failed result status into a string resource for display.
 */
package com.obmeren.obd.util.billing.bepaid

import com.melvizo.mobilepayments.models.network.request.AdditionalData
import com.melvizo.mobilepayments.models.network.request.Checkout
import com.melvizo.mobilepayments.models.network.request.Customer
import com.melvizo.mobilepayments.models.network.request.Language
import com.melvizo.mobilepayments.models.network.request.Order
import com.melvizo.mobilepayments.models.network.request.SaveCardPolicy
import com.melvizo.mobilepayments.models.network.request.Settings
import com.melvizo.mobilepayments.models.network.request.TokenCheckoutData
import com.melvizo.mobilepayments.models.network.request.TransactionType
import com.melvizo.mobilepayments.models.network.response.ResponseStatus
import com.melvizo.mobilepayments.sdk.OnResultListener
import com.melvizo.mobilepayments.sdk.PaymentSdk
import com.melvizo.mobilepayments.sdk.PaymentSdkBuilder
import com.obmeren.obd.R
import com.obmeren.obd.data.network.BePaidPaymentCredentialsProvider

class BePaidClient(
    private val resultCallback: OnResultListener
) {
    companion object {
        val IS_TEST_PAYMENTS = false

        /**
         * Covers only the five failure statuses; any other status throws IllegalArgumentException,
         * so callers must filter before calling.
         */
        fun getErrorMessage(status: ResponseStatus): Int = when (status) {
            ResponseStatus.ERROR -> R.string.rus_pay_result_status_error
            ResponseStatus.CANCELED -> R.string.rus_pay_result_status_canceled
            ResponseStatus.FAILED -> R.string.rus_pay_result_status_failed
            ResponseStatus.INCOMPLETE -> R.string.rus_pay_result_status_incomplete
            ResponseStatus.TIME_OUT -> R.string.rus_pay_result_status_timeout
            else -> throw IllegalArgumentException()
        }
    }

    private val PAYMENT_ENDPOINT = "https://checkout.bepaid.by/ctp/api/"
    private val BE_NOTIFICATION_ENDPOINT = "https://backend.example/api/notification"
    private val STORE_PUBLICK_KEY = BePaidPaymentCredentialsProvider().storePublicKey
    /**
     * Holds the last SDK built and is replaced on every pay call.
     */
    private var sdk: PaymentSdk? = null

    /**
     * Shows all four card fields and registers resultCallback before returning, so the token
     * request made by pay reports to that listener.
     */
    private fun initPaymentSdk(): PaymentSdk {
        val sdk = PaymentSdkBuilder()
            .setDebugMode(false)
            .setPublicKey(STORE_PUBLICK_KEY)
            .setCardNumberFieldVisibility(true)
            .setCardCVCFieldVisibility(true)
            .setCardDateFieldVisibility(true)
            .setCardHolderFieldVisibility(true)
            .setEndpoint(PAYMENT_ENDPOINT)
            .build()
        sdk.addCallBackListener(resultCallback)
        this.sdk = sdk
        return sdk
    }

    suspend fun pay(order: BePaidOrder) {
        // Amount is sent in minor currency units
        val amountCoins = Math.round(order.priceByn * 100).toLong()
        val sdk = initPaymentSdk()

        val additionalData = AdditionalData().apply {
            // The product id travels with the order as the custom field product_id.
            addCustomField("product_id", order.productId)
        }

        val transactionOrder = Order(
            amountCoins,
            "BYN",
            order.description,
            order.trackingId.toString(),
            additionalData = additionalData
        )

        // False keeps the card from being saved for later payments.
        val saveCardPolicy = SaveCardPolicy(false)

        val setting: Settings = Settings(
            "http://stuburl.com",
            notificationUrl = BE_NOTIFICATION_ENDPOINT,
            autoReturn = 0,
            language = Language.RUSSIAN,
            saveCardPolicy = saveCardPolicy
        )

        val customer = Customer(email = order.email)

        val checkout: Checkout = Checkout(
            isTest = IS_TEST_PAYMENTS,
            transactionType = TransactionType.PAYMENT,
            order = transactionOrder,
            settings = setting,
            customer = customer,
        )

        // The outcome reaches resultCallback; pay itself returns nothing.
        sdk.getPaymentToken(TokenCheckoutData(checkout))
    }
}
