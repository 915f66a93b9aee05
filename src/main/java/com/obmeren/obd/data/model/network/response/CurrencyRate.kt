/*
 * Gson model for a currency-rate reply, reading its rate field as a Float.
 */
package com.obmeren.obd.data.model.network.response

import com.google.gson.annotations.SerializedName

data class CurrencyRate(
	@SerializedName("rate")
	val rate: Float
)
