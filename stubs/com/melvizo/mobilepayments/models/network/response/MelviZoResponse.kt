// Stand-in for the melvizo payment SDK's payment result (com.melvizo.mobilepayments.models.network.response.MelviZoResponse).
package com.melvizo.mobilepayments.models.network.response

data class MelviZoResponse(val status: ResponseStatus)
