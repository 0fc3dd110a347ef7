/*
 * Lists the three conditions a form rule group may test, each bound by @Json to its JSON string.
 */
package com.talsano.surveys.entities.survey.surveyLogic.form

import com.squareup.moshi.Json

enum class SurveyLogicFormCondition {
    @Json(name = "has_any_value")
    HAS_ANY_VALUE,

    @Json(name = "is_filled_in")
    IS_FILLED_IN,

    @Json(name = "is_not_filled_in")
    IS_NOT_FILLED_IN
}
