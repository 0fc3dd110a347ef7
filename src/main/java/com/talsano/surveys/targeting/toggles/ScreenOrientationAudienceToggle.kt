/*
 * Carries one AudienceScreenOrientationFilter as an AudienceToggle, and equality follows that
 * filter.
 */
package com.talsano.surveys.targeting.toggles

import com.talsano.surveys.entities.survey.audience.AudienceScreenOrientationFilter

internal data class ScreenOrientationAudienceToggle(
    val filter: AudienceScreenOrientationFilter,
) : AudienceToggle
