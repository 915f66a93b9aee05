/*
 * Retrofit suspend calls for checkout, purchases and the BYN to RUB rate, each returning a raw
 * Response whose status callers check.
 */
package com.obmeren.obd.data.network

import com.obmeren.obd.data.model.network.response.CurrencyRate
import com.obmeren.obd.data.model.network.response.TrackingId
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface PaymentApi {
	@POST("api/checkout")
	suspend fun getTrackingId(@Body requestBody: RequestBody): Response<TrackingId>

	/**
	 * param1 is marked encoded, so Retrofit sends it as given without URL-encoding it.
	 */
	@GET("api/purchases")
	suspend fun getPurchases(
		@Query(value = "param1", encoded = true) clientApplicationId: String,
		@Query("param2") encryptedEmail: String
		): Response<Array<String>>

	@GET("api/currency_rates/BYNRUB")
	suspend fun getRateBynRub(): Response<CurrencyRate>
}
