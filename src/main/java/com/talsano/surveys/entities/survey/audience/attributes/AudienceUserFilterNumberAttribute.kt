package com.talsano.surveys.entities.survey.audience.attributes

import com.squareup.moshi.Json

/**
 * Audience filter on a numeric trait; the values are the bounds or candidates.
 */
data class AudienceUserFilterNumberAttribute(
    @Json(name = "name")
    override val name: String,
    @Json(name = "operator")
    override val operator: AudienceUserFilterNumberAttributeOperator,
    @Json(name = "values")
    override val values: List<Double>
) : AudienceUserFilterAttribute() {
    override val type: AudienceUserFilterAttributeType
        get() = AudienceUserFilterAttributeType.NUMBER
}
