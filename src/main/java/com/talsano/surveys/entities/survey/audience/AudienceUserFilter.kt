/*
 * User-attribute audience filter: its values come from the JSON attributes key rather than values.
 */
package com.talsano.surveys.entities.survey.audience

import com.squareup.moshi.Json
import com.talsano.surveys.entities.survey.audience.attributes.AudienceUserFilterAttribute

/**
 * Unlike the other filters, it carries its own relation next to its attribute list.
 */
data class AudienceUserFilter(
    @Json(name = "exclude")
    override val exclude: Boolean,
    @Json(name = "type")
    override val type: AudienceFilterType,
    @Json(name = "attributes")
    override val values: List<AudienceUserFilterAttribute>,
    @Json(name = "relation")
    val relation: AudienceRelation
) : AudienceFilter()
