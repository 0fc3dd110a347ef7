package com.talsano.surveys.entities.survey

import com.squareup.moshi.Json

/**
 * When a survey opens: on a screen (after the delay) or on an event, named by the values. The type
 * is one of ConditionType.
 */
data class SurveyCondition(
    @Json(name = "type") val conditionType: String,
    @Json(name = "values") val values: List<String>,
    @Json(name = "delay") val delayInSeconds: Int = 0
)
