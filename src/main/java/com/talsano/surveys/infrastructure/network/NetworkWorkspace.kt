package com.talsano.surveys.infrastructure.network

import com.squareup.moshi.Json
import com.talsano.surveys.entities.survey.Survey
import com.talsano.surveys.entities.survey.Workspace
import com.talsano.surveys.entities.survey.WorkspaceIntegration
import com.talsano.surveys.entities.survey.translations.SurveyTranslation
import java.util.Date
import java.util.Locale

/**
 * The workspace as the API sends it. Installing asks the SDK to send the installed event.
 */
data class NetworkWorkspace(
    @Json(name = "surveys") val surveys: List<Survey>,
    @Json(name = "integrations") val integrations: List<WorkspaceIntegration> = emptyList(),
    @Json(name = "panel_answer_url_template") val panelAnswerUrlTemplate: String,
    @Json(name = "installing") val installing: Boolean = false
)

/**
 * Each survey takes its translation for the locale, if it has one, and the workspace is stamped
 * with the given date.
 */
fun NetworkWorkspace.mapToWorkspace(locale: Locale, date: Date): Workspace = Workspace(
    surveys = surveys.map { survey -> survey.translatedWith(survey.translations?.findFor(locale)) },
    integrations = integrations,
    panelAnswerUrlTemplate = panelAnswerUrlTemplate,
    lastUpdatedAt = date
)

// The full tag ("pt-BR") wins over the bare language ("pt"); case is ignored.
private fun List<SurveyTranslation>.findFor(locale: Locale): SurveyTranslation? =
    find { it.languageCode.equals(locale.toLanguageTag(), ignoreCase = true) }
        ?: find { it.languageCode.equals(locale.language, ignoreCase = true) }
