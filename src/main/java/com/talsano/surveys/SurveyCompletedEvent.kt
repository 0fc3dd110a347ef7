/*
 * Holds only the id of the survey that was completed.
 */
package com.talsano.surveys

data class SurveyCompletedEvent(val surveyId: String)
