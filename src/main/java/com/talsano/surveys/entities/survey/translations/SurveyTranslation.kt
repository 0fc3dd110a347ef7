/*
 * Translation of one survey into one language, with point and settings translations.
 */
package com.talsano.surveys.entities.survey.translations

data class SurveyTranslation(
    val id: String,
    val languageCode: String,
    val points: List<SurveyPointTranslation>,
    val settings: SurveySettingsTranslation
)
