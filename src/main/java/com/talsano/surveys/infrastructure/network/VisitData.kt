package com.talsano.surveys.infrastructure.network

import com.squareup.moshi.Json

/**
 * Facts about the showing an answer was given in.
 */
data class VisitData(
    @Json(name = "language_code") var languageCode: String? = null
)
