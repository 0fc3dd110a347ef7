/*
 * The two relation values, mapped from the JSON strings "and" and "or".
 */
package com.talsano.surveys.entities.survey.audience

import com.squareup.moshi.Json

enum class AudienceRelation {
    @Json(name = "and")
    AND,
    @Json(name = "or")
    OR
}
