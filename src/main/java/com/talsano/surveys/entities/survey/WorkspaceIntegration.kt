package com.talsano.surveys.entities.survey

import com.squareup.moshi.Json

/**
 * An integration provider of the workspace; its listener hears events only while it is enabled.
 */
data class WorkspaceIntegration(
    @Json(name = "provider") val provider: String,
    @Json(name = "enabled") val enabled: Boolean,
    @Json(name = "send_input_fields") val sendInputFields: Boolean?
)
