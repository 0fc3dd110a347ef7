/*
 * Lists the comparisons a range rule may apply, each bound to its snake_case JSON name through
 * Moshi.
 */
package com.talsano.surveys.entities.survey.surveyLogic.range

import com.squareup.moshi.Json

enum class SurveyLogicRangeCondition {
    @Json(name = "is")
    IS,

    @Json(name = "is_not")
    IS_NOT,

    @Json(name = "is_between")
    IS_BETWEEN,

    @Json(name = "has_any_value")
    HAS_ANY_VALUE
}
