// Stand-in for the melvizo payment SDK's payment status (com.melvizo.mobilepayments.models.network.response.ResponseStatus).
package com.melvizo.mobilepayments.models.network.response

enum class ResponseStatus {
    SUCCESS, ERROR, CANCELED, INCOMPLETE, FAILED, TIME_OUT
}
