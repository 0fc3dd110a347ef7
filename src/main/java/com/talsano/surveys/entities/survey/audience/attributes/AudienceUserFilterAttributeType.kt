/*
 * Lists the trait kinds an audience filter can check, each with its JSON label.
 */
package com.talsano.surveys.entities.survey.audience.attributes

import com.squareup.moshi.Json

enum class AudienceUserFilterAttributeType {
    @Json(name = "string") STRING,
    @Json(name = "number") NUMBER,
    @Json(name = "boolean") BOOLEAN,
    @Json(name = "datetime") DATETIME,
    @Json(name = "time_interval") TIME_INTERVAL,
}
