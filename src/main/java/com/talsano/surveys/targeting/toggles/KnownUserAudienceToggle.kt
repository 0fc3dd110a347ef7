/*
 * Audience toggle that wraps one known-user filter from an audience.
 */
package com.talsano.surveys.targeting.toggles

import com.talsano.surveys.entities.survey.audience.AudienceKnownUserFilter

data class KnownUserAudienceToggle(val filter: AudienceKnownUserFilter) : AudienceToggle
