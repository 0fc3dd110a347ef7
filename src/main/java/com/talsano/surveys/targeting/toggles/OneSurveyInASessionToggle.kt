/*
 * Stateless singleton toggle, added only when displayNotEngaged is true.
 */
package com.talsano.surveys.targeting.toggles

data object OneSurveyInASessionToggle : ConditionToggle
