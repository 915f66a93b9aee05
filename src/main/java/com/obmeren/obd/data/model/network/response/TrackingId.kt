/*
 * Gson model for the checkout reply, reading tracking_id as a Long.
 */
package com.obmeren.obd.data.model.network.response

import com.google.gson.annotations.SerializedName

data class TrackingId(
	@SerializedName("tracking_id")
	val trackingId: Long
)
