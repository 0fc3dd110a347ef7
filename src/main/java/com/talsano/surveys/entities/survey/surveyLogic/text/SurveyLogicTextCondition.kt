/*
 * Lists the five conditions a text rule may test, each bound by @Json to its JSON string; Moshi
 * maps those strings to these values.
 */
package com.talsano.surveys.entities.survey.surveyLogic.text

import com.squareup.moshi.Json

enum class SurveyLogicTextCondition {
    @Json(name = "has_any_value")
    HAS_ANY_VALUE,

    @Json(name = "question_is_answered")
    QUESTION_IS_ANSWERED,

    @Json(name = "question_is_not_answered")
    QUESTION_IS_NOT_ANSWERED,

    @Json(name = "answer_contains")
    ANSWER_CONTAINS,

    @Json(name = "answer_does_not_contain")
    ANSWER_DOES_NOT_CONTAIN
}
