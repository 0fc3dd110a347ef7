/*
 * Holds one point's translation, matched by id; content, description, answers, fields and settings
 * may each be null.
 */
package com.talsano.surveys.entities.survey.translations

data class SurveyPointTranslation(
    val id: Long,
    val content: String?,
    val description: String?,
    val answers: List<SurveyPointEntryTranslation>?,
    val fields: List<SurveyPointEntryTranslation>?,
    val settings: SurveyPointSettingsTranslation?
)
