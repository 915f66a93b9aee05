// Stand-in for the melvizo payment SDK's checkout settings (com.melvizo.mobilepayments.models.network.request.Settings).
package com.melvizo.mobilepayments.models.network.request

data class Settings(
    val returnUrl: String?,
    val notificationUrl: String? = null,
    val autoReturn: Int? = null,
    val language: Language? = null,
    val saveCardPolicy: SaveCardPolicy? = null,
)
