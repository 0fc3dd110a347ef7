/*
 * Holds one time-interval audience filter that Moshi reads from JSON: a name, a comparison
 * operator and long values. Its type is always TIME_INTERVAL.
 */
package com.talsano.surveys.entities.survey.audience.attributes

import com.squareup.moshi.Json

data class AudienceUserFilterTimeIntervalAttribute(
    @Json(name = "name")
    override val name: String,
    @Json(name = "operator")
    override val operator: AudienceUserFilterTimeIntervalAttributeOperator,
    @Json(name = "values")
    override val values: List<Long>
) : AudienceUserFilterAttribute() {
    override val type: AudienceUserFilterAttributeType
        get() = AudienceUserFilterAttributeType.TIME_INTERVAL
}
