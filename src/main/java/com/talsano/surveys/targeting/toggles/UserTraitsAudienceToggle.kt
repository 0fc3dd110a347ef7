/*
 * Carries one AudienceUserFilter as an AudienceToggle, and equality follows that filter.
 */
package com.talsano.surveys.targeting.toggles

import com.talsano.surveys.entities.survey.audience.AudienceUserFilter

internal data class UserTraitsAudienceToggle(
    val filter: AudienceUserFilter,
) : AudienceToggle
