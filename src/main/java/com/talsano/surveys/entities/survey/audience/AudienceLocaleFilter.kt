/*
 * Locale audience filter whose values are strings read from the JSON values array.
 */
package com.talsano.surveys.entities.survey.audience

import com.squareup.moshi.Json

data class AudienceLocaleFilter(
    @Json(name = "exclude")
    override val exclude: Boolean,
    @Json(name = "type")
    override val type: AudienceFilterType,
    @Json(name = "values")
    override val values: List<String>
) : AudienceFilter()
