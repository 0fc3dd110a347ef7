/*
 * Declares the audience filter for string user traits.
 */
package com.talsano.surveys.entities.survey.audience.attributes

import com.squareup.moshi.Json

/**
 * Audience filter on a text trait, compared as written.
 */
data class AudienceUserFilterStringAttribute(
    @Json(name = "name")
    override val name: String,
    @Json(name = "operator")
    override val operator: AudienceUserFilterStringAttributeOperator,
    @Json(name = "values")
    override val values: List<String>
) : AudienceUserFilterAttribute() {
    /**
     * Computed, not taken from the constructor, so every instance reports STRING whatever the data
     * holds.
     */
    override val type: AudienceUserFilterAttributeType
        get() = AudienceUserFilterAttributeType.STRING
}
