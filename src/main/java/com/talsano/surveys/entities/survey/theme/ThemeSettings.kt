package com.talsano.surveys.entities.survey.theme

import com.squareup.moshi.Json

/**
 * Colours are hex strings such as "#RRGGBB"; any of them may be missing.
 */
data class ThemeSettings(
    @Json(name = "answer_color")
    val answerColor: String?,
    @Json(name = "question_color")
    val questionColor: String?,
    @Json(name = "background_color")
    val backgroundColor: String?,
    @Json(name = "button_color")
    val buttonColor: String?,
    @Json(name = "logo_url")
    val logoUrl: String?
)
