// Stand-in for the melvizo payment SDK's form language (com.melvizo.mobilepayments.models.network.request.Language).
package com.melvizo.mobilepayments.models.network.request

enum class Language {
    RUSSIAN
}
