/*
 * Holds an optional survey percentage as a ConditionToggle, and null is accepted.
 */
package com.talsano.surveys.targeting.toggles

internal data class SurveyChanceToggle(
    val surveyPercentage: Double?,
) : ConditionToggle
