/*
 * Maps the JSON strings "and" and "or" to the two ways rule parts are combined.
 */
package com.talsano.surveys.entities.survey.surveyLogic

import com.squareup.moshi.Json

enum class SurveyLogicOperator {
    @Json(name = "and")
    AND,

    @Json(name = "or")
    OR
}
