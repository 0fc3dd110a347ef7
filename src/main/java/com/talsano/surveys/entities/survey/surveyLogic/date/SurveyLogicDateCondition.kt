/*
 * Lists the three conditions a date rule may test, each bound by @Json to its JSON string.
 */
package com.talsano.surveys.entities.survey.surveyLogic.date

import com.squareup.moshi.Json

enum class SurveyLogicDateCondition {
    @Json(name = "has_any_value")
    HAS_ANY_VALUE,

    @Json(name = "question_is_answered")
    QUESTION_IS_ANSWERED,

    @Json(name = "question_is_not_answered")
    QUESTION_IS_NOT_ANSWERED
}
