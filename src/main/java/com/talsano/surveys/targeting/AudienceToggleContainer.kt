/*
 * Groups the toggles built for one audience with the relation value taken from that audience.
 */
package com.talsano.surveys.targeting

import com.talsano.surveys.entities.survey.audience.AudienceRelation
import com.talsano.surveys.targeting.toggles.AudienceToggle

data class AudienceToggleContainer(
    val relation: AudienceRelation,
    val toggles: List<AudienceToggle>
)
