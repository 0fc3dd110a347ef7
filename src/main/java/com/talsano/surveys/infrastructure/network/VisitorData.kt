package com.talsano.surveys.infrastructure.network

import com.squareup.moshi.Json

/**
 * The visitor, with the trait values not yet sent to the API.
 */
data class VisitorData(
    @Json(name = "visitor_uuid") val visitorUuid: String,
    @Json(name = "user_attributes") val userAttributes: Map<String, String>
)
