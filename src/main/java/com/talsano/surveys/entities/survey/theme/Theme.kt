/*
 * A survey theme read from JSON; type and settings may be null.
 */
package com.talsano.surveys.entities.survey.theme

import com.squareup.moshi.Json

data class Theme(
    @JvmField
    @Json(name = "type")
    val type: ThemeType?,
    @Json(name = "settings")
    val settings: ThemeSettings?
)
