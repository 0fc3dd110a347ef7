/*
 * Holds only the id of the survey that was closed.
 */
package com.talsano.surveys

data class SurveyClosedEvent(val surveyId: String)
