/*
 * Checkout request body, which Gson writes as the app_id, email and product_id JSON fields.
 */
package com.obmeren.obd.data.model.network.request

import com.google.gson.annotations.SerializedName

data class CheckoutData(
	@SerializedName("app_id")
	val clientApplicationId: String,
	@SerializedName("email")
	val email: String,
	@SerializedName("product_id")
	val productId: String
)
