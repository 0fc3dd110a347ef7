/*
 * Operators a boolean trait filter can use, each with its JSON name.
 */
package com.talsano.surveys.entities.survey.audience.attributes

import com.squareup.moshi.Json

enum class AudienceUserFilterBooleanAttributeOperator: AudienceUserFilterAttributeOperator {
    @Json(name = "is_true") IS_TRUE,
    @Json(name = "is_false") IS_FALSE,
    @Json(name = "any") ANY,
}
