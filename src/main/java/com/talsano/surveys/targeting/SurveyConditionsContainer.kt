/*
 * Holds what is needed to evaluate one survey's targeting: its id, its session cache, its
 * condition toggles and its toggle groups for each audience.
 */
package com.talsano.surveys.targeting

import com.talsano.surveys.infrastructure.storage.SurveyCache
import com.talsano.surveys.targeting.toggles.ConditionToggle

internal data class SurveyConditionsContainer(
    val surveyId: String,
    val surveyCache: SurveyCache,
    val conditionToggles: List<ConditionToggle>,
    val audienceToggleContainers: List<AudienceToggleContainer>
)
