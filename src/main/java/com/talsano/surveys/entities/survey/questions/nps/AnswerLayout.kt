package com.talsano.surveys.entities.survey.questions.nps

import com.squareup.moshi.Json

/**
 * How the NPS scale is laid out in portrait; landscape is always horizontal.
 */
enum class AnswerLayout {
    @Json(name = "default")
    Default,

    @Json(name = "horizontal")
    Horizontal
}
