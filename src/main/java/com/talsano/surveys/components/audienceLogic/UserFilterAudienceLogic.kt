/*
 * Declares the check of whether a user's traits satisfy one audience user filter.
 */
package com.talsano.surveys.components.audienceLogic

import com.talsano.surveys.entities.survey.audience.AudienceUserFilter
import com.talsano.surveys.traits.UserTrait

interface UserFilterAudienceLogic {
    fun validate(traits: List<UserTrait>, filter: AudienceUserFilter): Boolean
}
