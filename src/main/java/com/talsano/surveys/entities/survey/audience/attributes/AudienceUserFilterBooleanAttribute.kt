/*
 * Declares the audience filter for boolean user traits.
 */
package com.talsano.surveys.entities.survey.audience.attributes

import com.squareup.moshi.Json

/**
 * Audience filter on a "true"/"false" trait; the operator alone decides.
 */
data class AudienceUserFilterBooleanAttribute(
    @Json(name = "name")
    override val name: String,
    @Json(name = "operator")
    override val operator: AudienceUserFilterBooleanAttributeOperator,
    @Json(name = "values")
    override val values: List<Boolean> = emptyList()
) : AudienceUserFilterAttribute() {
    /**
     * A getter with no backing field, so each instance reports BOOLEAN whatever the data holds.
     */
    override val type: AudienceUserFilterAttributeType
        get() = AudienceUserFilterAttributeType.BOOLEAN
}
