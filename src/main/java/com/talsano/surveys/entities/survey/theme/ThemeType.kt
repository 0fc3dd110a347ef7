/*
 * Theme kinds read from JSON; the label "micro" maps to MICRO.
 */
package com.talsano.surveys.entities.survey.theme

import com.squareup.moshi.Json

enum class ThemeType {
    @Json(name = "micro")
    MICRO
}
