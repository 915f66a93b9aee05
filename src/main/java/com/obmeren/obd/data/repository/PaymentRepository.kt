/*
 * Wraps payment network calls and the purchase state kept in Settings. Request data passes through
 * NetworkEncoder before reaching PaymentService. Purchase state is a single flag: clearing sets
 * setIsRusAppFree(true), and saving the full_app_version product sets it false.
 */
package com.obmeren.obd.data.repository

import android.content.Context
import com.obmeren.obd.App
import com.obmeren.obd.data.Settings
import com.obmeren.obd.data.model.network.request.CheckoutData
import com.obmeren.obd.data.model.network.response.CurrencyRate
import com.obmeren.obd.data.model.network.response.TrackingId
import com.obmeren.obd.data.network.HttpResult
import com.obmeren.obd.data.network.PaymentService
import com.obmeren.obd.util.encode.NetworkEncoder
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

class PaymentRepository {
    private val service = PaymentService.getInstance()

    /**
     * Serializes the checkout data to JSON with the service, encodes that string and sends it as a
     * text/plain body. The service's HttpResult is returned unchanged.
     */
    suspend fun getTrackingId(checkoutData: CheckoutData): HttpResult<TrackingId> {
        val jsonData = service.toJson(checkoutData)
        val encodedData = NetworkEncoder.encode(jsonData)
        val body = encodedData.toRequestBody("text/plain".toMediaTypeOrNull())
        return service.getTrackingId(body)
    }

    /**
     * Only the email is encoded; the client application id goes to the service as given.
     */
    suspend fun getPurchases(clientApplicationId: String, email: String): HttpResult<Array<String>> {
        val encodedEmail = NetworkEncoder.encode(email)
        return service.getPurchases(clientApplicationId, encodedEmail)
    }

    suspend fun getRateBynRub(): HttpResult<CurrencyRate>{
        return service.getRateBynRub()
    }

    fun clearSavedPurchases() {
        Settings.getInstance(App.getInstance()).setIsRusAppFree(true)
    }

    /**
     * Any other product id leaves the flag untouched, so saving never turns setIsRusAppFree back
     * to true; only clearSavedPurchases does.
     */
    fun savePurchase(productId: String) {
        if (productId == "full_app_version") {
            Settings.getInstance(App.getInstance()).setIsRusAppFree(false)
        }
    }

    fun savePurchase(productIdArray: Array<String>) {
        if (productIdArray.contains("full_app_version")) {
            Settings.getInstance(App.getInstance()).setIsRusAppFree(false)
        }
    }

    fun clearPurchaseEmail() {
        Settings.getInstance(App.getInstance()).setRusPurchasesEmail("")
    }

    fun savePurchaseEmail(email: String) {
        Settings.getInstance(App.getInstance()).setRusPurchasesEmail(email)
    }


}
