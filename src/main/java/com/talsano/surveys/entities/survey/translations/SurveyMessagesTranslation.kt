/*
 * Carries a survey's translated submit text, which may be null.
 */
package com.talsano.surveys.entities.survey.translations

data class SurveyMessagesTranslation(
    val submitText: String?
)
