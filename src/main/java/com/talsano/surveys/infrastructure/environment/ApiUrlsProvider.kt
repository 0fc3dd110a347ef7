package com.talsano.surveys.infrastructure.environment

import android.app.Application
import com.talsano.surveys.BuildConfig
import com.talsano.surveys.helpers.Logger

/**
 * Endpoint URLs of the survey API. The host app's meta-data `com.talsano.surveys.API_URL` replaces
 * both BuildConfig base URLs (a local server in runs and tests). The key is read on each call, so a
 * changed workspace key applies to the next request.
 *
 * Layout (both bases end with '/'):
 * - GET  {survey}api/v1/mobile/workspaces/{key}                               workspace
 * - POST {survey}api/v1/mobile/workspaces/{key}/installed                     installed event
 * - POST {respondent}api/v1/mobile/workspaces/{key}/surveys/{surveyId}/seen    seen survey
 * - POST {respondent}api/v1/mobile/workspaces/{key}/surveys/{surveyId}/answers answered point
 */
class ApiUrlsProvider(
    application: Application?,
    private val workspaceKeyProvider: WorkspaceKeyProvider,
    private val logger: Logger,
) {
    private val apiUrl: String? = application?.let { loadApiUrl(it) }
    private val surveyBaseUrl: String = apiUrl ?: BuildConfig.BASE_SURVEY_URL
    private val respondentBaseUrl: String = apiUrl ?: BuildConfig.BASE_RESPONDENT_URL

    fun workspaceUrl(): String = "${surveyBaseUrl}api/v1/mobile/workspaces/${workspaceKey()}"

    fun installedEventUrl(): String = "${workspaceUrl()}/installed"

    fun seenSurveyUrl(surveyId: String): String = "${respondentWorkspaceUrl()}/surveys/$surveyId/seen"

    fun answerUrl(surveyId: String): String = "${respondentWorkspaceUrl()}/surveys/$surveyId/answers"

    private fun respondentWorkspaceUrl(): String =
        "${respondentBaseUrl}api/v1/mobile/workspaces/${workspaceKey()}"

    private fun workspaceKey(): String =
        checkNotNull(workspaceKeyProvider.workspaceKey) { "The workspace key is not set." }

    private fun loadApiUrl(application: Application): String? {
        return try {
            application.readHostMetaData(API_URL_META_DATA)?.let {
                logger.log("API URL from the host app: $it")
                if (it.endsWith("/")) it else "$it/"
            }
        } catch (e: Exception) {
            logger.logException(e)
            null
        }
    }
}
