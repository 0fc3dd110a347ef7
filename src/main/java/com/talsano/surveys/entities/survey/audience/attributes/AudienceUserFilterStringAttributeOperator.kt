/*
 * Operators a string trait filter can use, each mapped from the snake_case name it has in JSON.
 */
package com.talsano.surveys.entities.survey.audience.attributes

import com.squareup.moshi.Json

enum class AudienceUserFilterStringAttributeOperator: AudienceUserFilterAttributeOperator {
    @Json(name = "is_equal") IS_EQUAL,
    @Json(name = "is_not_equal") IS_NOT_EQUAL,
    @Json(name = "contains") CONTAINS,
    @Json(name = "does_not_contain") DOES_NOT_CONTAIN,
    @Json(name = "any") ANY,
}
