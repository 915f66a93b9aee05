// Stand-in for the melvizo payment SDK's order extras (com.melvizo.mobilepayments.models.network.request.AdditionalData).
package com.melvizo.mobilepayments.models.network.request

class AdditionalData {
    private val customFields = LinkedHashMap<String, String>()

    fun addCustomField(name: String, value: String) {
        customFields[name] = value
    }
}
