/*
 * Sealed network call outcome: Success data, UnSuccess status code, or wrapped Error exception.
 */
package com.obmeren.obd.data.network

sealed class HttpResult<out T : Any?> {
	data class Success<out T>(val data: T) : HttpResult<T>()
	data class UnSuccess<out T>(val code: Int) : HttpResult<T>()
	data class Error(private val exception: Exception) : HttpResult<Nothing>()
}
