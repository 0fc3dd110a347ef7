/*
 * Lists the operators a time-interval audience filter can use, each mapped by Moshi to its
 * snake_case JSON string.
 */
package com.talsano.surveys.entities.survey.audience.attributes

import com.squareup.moshi.Json

enum class AudienceUserFilterTimeIntervalAttributeOperator: AudienceUserFilterAttributeOperator {
    @Json(name = "is_greater_than") IS_GREATER_THAN,
    @Json(name = "is_less_than") IS_LESS_THAN,
    @Json(name = "any") ANY,
}
