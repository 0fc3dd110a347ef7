/*
 * Pairs an id with a nullable translated value for point answers or fields.
 */
package com.talsano.surveys.entities.survey.translations

data class SurveyPointEntryTranslation(
    val id: Long,
    val value: String?
)
