/*
 * Moshi-mapped audience record: an id, a list of filters and the relation read from the
 * filters_relation key.
 */
package com.talsano.surveys.entities.survey.audience

import com.squareup.moshi.Json

data class Audience(
    @Json(name = "id")
    val id: Long,
    @Json(name = "filters_relation")
    val relation: AudienceRelation,
    @Json(name = "filters")
    val filters: List<AudienceFilter>
)
