/*
 * Groups the translated setting texts of one point; each may be null on its own.
 */
package com.talsano.surveys.entities.survey.translations

data class SurveyPointSettingsTranslation(
    val text: String?,
    val leftText: String?,
    val rightText: String?,
    val consentText: String?,
    val disclaimerText: String?
)
