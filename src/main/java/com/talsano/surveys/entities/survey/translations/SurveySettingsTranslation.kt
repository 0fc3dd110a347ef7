/*
 * Wraps translated messages, which, unlike most parts here, are required.
 */
package com.talsano.surveys.entities.survey.translations

data class SurveySettingsTranslation(
    val messages: SurveyMessagesTranslation
)
