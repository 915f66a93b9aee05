/*
 * Names HTTP status codes, with 422 treated as already owned.
 */
package com.obmeren.obd.data.network

class HttpError {
	companion object {
		const val ALREADY_OWNED = 422
	}
}
