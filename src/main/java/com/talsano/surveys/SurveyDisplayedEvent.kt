/*
 * Holds only the id of the survey that was displayed.
 */
package com.talsano.surveys

data class SurveyDisplayedEvent(val surveyId: String)
