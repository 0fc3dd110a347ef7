/*
 * Audience toggle that wraps one platform filter from an audience.
 */
package com.talsano.surveys.targeting.toggles

import com.talsano.surveys.entities.survey.audience.AudiencePlatformFilter

data class PlatformAudienceToggle(
    val filter: AudiencePlatformFilter
) : AudienceToggle
