// Stand-in for the melvizo payment SDK's card saving policy (com.melvizo.mobilepayments.models.network.request.SaveCardPolicy).
package com.melvizo.mobilepayments.models.network.request

data class SaveCardPolicy(val customerContract: Boolean?)
