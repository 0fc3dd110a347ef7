/*
 * Audience toggle that wraps one locale filter from an audience.
 */
package com.talsano.surveys.targeting.toggles

import com.talsano.surveys.entities.survey.audience.AudienceLocaleFilter

data class LocaleAudienceToggle(val filter: AudienceLocaleFilter) : AudienceToggle
