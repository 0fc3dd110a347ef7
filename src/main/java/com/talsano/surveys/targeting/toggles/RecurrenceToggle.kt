/*
 * Condition toggle carrying a survey's full settings; the factory always adds one.
 */
package com.talsano.surveys.targeting.toggles

import com.talsano.surveys.entities.survey.SurveySettings

data class RecurrenceToggle(
    val surveySettings: SurveySettings
) : ConditionToggle
