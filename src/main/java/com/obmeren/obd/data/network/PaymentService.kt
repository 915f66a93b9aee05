/*
 * Wraps a Retrofit client for a payment backend in suspend calls that return an HttpResult instead
 * of throwing. The init block builds an OkHttp client whose interceptor adds a JSON content type
 * and a Basic authorization header to each request. Body logging is added only in debug mode, and
 * the PaymentApi is then created from that client. Each public call goes through safeApiCall,
 * which runs the request on the IO dispatcher and maps it to Success, UnSuccess or Error.
 */
package com.obmeren.obd.data.network

import android.util.Base64
import android.util.Log

import com.google.gson.Gson
import com.obmeren.obd.data.model.network.request.CheckoutData
import com.obmeren.obd.data.model.network.response.CurrencyRate
import com.obmeren.obd.data.model.network.response.TrackingId

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class PaymentService private constructor(private val isDebugMode: Boolean) {
    private val TAG = "PaymentService"
    private val credsProvider = BePaidPaymentCredentialsProvider()
    private val USER = credsProvider.authUser
    private val PASSWORD = credsProvider.authPassword
    /**
     * USER and PASSWORD are declared above this line, so they are set before it runs. They are
     * joined as user:password and Base64-encoded URL-safe with no line wraps, keeping the header
     * on one line.
     */
    private val AUTH_TOKEN = Base64.encodeToString("$USER:$PASSWORD".toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
    private val BASIC_AUTH_STRING = "Basic $AUTH_TOKEN"
    private val AUTORIZATION_HEADER_NAME = "Authorization"
    private val CONTENT_TYPE = "Content-Type"
    private val CONTENT_TYPE_VALUE = "application/json"

    /**
     * A JVM system property can override the base URL. Retrofit rejects a base URL whose path does
     * not end in a slash.
     */
    private val BASE_URL = System.getProperty("obd.payment.url", "https://payments.example/")
    private val gson: Gson
    private val api: PaymentApi
    suspend fun getTrackingId(requestBody: RequestBody): HttpResult<TrackingId> {
        return safeApiCall { api.getTrackingId(requestBody) }
    }

    suspend fun getPurchases(clientApplicationId: String, encryptedEmail: String): HttpResult<Array<String>> {
        return safeApiCall { api.getPurchases(clientApplicationId, encryptedEmail) }
    }

    suspend fun getRateBynRub(): HttpResult<CurrencyRate> {
        return safeApiCall { api.getRateBynRub() }
    }

    private suspend fun <T : Any> safeApiCall(call: suspend () -> Response<T>): HttpResult<T> {
        return try {
            withContext(Dispatchers.IO) {
                val response: Response<T> = call()
                if (response.isSuccessful) {
                    // A successful response with no body makes the !! throw, and the catch below
                    // turns that into Error.
                    return@withContext HttpResult.Success(response.body()!!)
                } else {
                    // Only the HTTP status code is kept; the error body is not read.
                    return@withContext HttpResult.UnSuccess(response.code())
                }
            }
        } catch (ex: Exception) {
            Log.e(TAG, "Unknown error", ex)
            HttpResult.Error(ex)
        }
    }



    companion object {
        private var instance: PaymentService? = null
        fun getInstance(): PaymentService {
            // The instance is created on the first call and reused afterwards, always with debug
            // mode off.
            if (instance == null) {
                instance = PaymentService(false)
            }
            return instance!!
        }
    }

    /**
     * This block runs after the property initializers above, so the header values and BASE_URL are
     * already set here.
     */
    init {
        gson = Gson()
        val clientBuilder: OkHttpClient.Builder = OkHttpClient.Builder()
        clientBuilder.addInterceptor(object : okhttp3.Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: okhttp3.Interceptor.Chain): okhttp3.Response {
                // The method and body are copied unchanged; only the two headers are appended.
                val original: Request = chain.request()

                // Request customization: add request headers
                val requestBuilder: Request.Builder = original.newBuilder()
                    .addHeader(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .addHeader(AUTORIZATION_HEADER_NAME, BASIC_AUTH_STRING)
                    .method(original.method, original.body)
                val request: Request = requestBuilder.build()
                return chain.proceed(request)
            }
        })
        if (isDebugMode) {
            val logging: HttpLoggingInterceptor = HttpLoggingInterceptor()
            // At BODY level, full headers and payloads are logged.
            logging.level = HttpLoggingInterceptor.Level.BODY
            clientBuilder.addInterceptor(logging)
        }
        val client: OkHttpClient = clientBuilder.build()
        // GsonConverterFactory.create() builds its own Gson rather than using the gson field.
        val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        api = retrofit.create(PaymentApi::class.java)
    }

    fun toJson(checkoutData: CheckoutData): String {
        return gson.toJson(checkoutData)
    }
}
