package com.talsano.surveys.entities.survey.audience.attributes

import com.squareup.moshi.Json

/**
 * Audience filter on a date trait; values are ISO dates, compared by their date part.
 */
data class AudienceUserFilterDateTimeAttribute(
    @Json(name = "name")
    override val name: String,
    @Json(name = "operator")
    override val operator: AudienceUserFilterDateTimeAttributeOperator,
    @Json(name = "values")
    override val values: List<String>
) : AudienceUserFilterAttribute() {
    override val type: AudienceUserFilterAttributeType
        get() = AudienceUserFilterAttributeType.DATETIME
}
