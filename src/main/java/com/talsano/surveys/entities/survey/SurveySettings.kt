package com.talsano.surveys.entities.survey

import com.squareup.moshi.Json
import com.talsano.surveys.entities.survey.translations.SurveyMessagesTranslation
import com.talsano.surveys.entities.survey.translations.SurveySettingsTranslation
import com.talsano.surveys.entities.survey.translations.Translatable

/**
 * Rules for when a survey may show again, plus how it shows. A recurring period of -1 means the
 * survey has no period; the presentation style is one of PresentationStyle.
 */
data class SurveySettings(
    @Json(name = "recurring") val recurring: Boolean,
    @Json(name = "recurring_period_seconds") val recurringPeriodSeconds: Long,
    @Json(name = "recurring_stop_after_seconds") val recurringStopAfterSeconds: Long?,
    @Json(name = "survey_throttle_days") val surveyThrottleDays: Int?,
    @Json(name = "display_not_engaged") val displayNotEngaged: Boolean?,
    @Json(name = "percentage") val percentage: Double?,
    @Json(name = "show_progress_bar") val showProgressBar: Boolean?,
    @Json(name = "hide_footer") val hideFooter: Boolean?,
    @Json(name = "presentation_style") val presentationStyle: String?,
    @Json(name = "messages") val messages: SurveyMessagesTranslation?
) : Translatable<SurveySettingsTranslation, SurveySettings> {

    // A null or blank translated submit text keeps the untranslated one.
    override fun translatedWith(translation: SurveySettingsTranslation?) = copy(
        messages = SurveyMessagesTranslation(
            translation?.messages?.submitText.takeUnless { it.isNullOrBlank() } ?: messages?.submitText
        )
    )
}
