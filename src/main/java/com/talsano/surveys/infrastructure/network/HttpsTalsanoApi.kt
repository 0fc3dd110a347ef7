/*
 * Implements the survey API calls over HttpURLConnection. Each call takes its URL from
 * ApiUrlsProvider, builds a JSON body where needed and passes both to request, which performs one
 * blocking exchange. Only loadWorkspace uses the returned text, handing it to the serializer.
 */
package com.talsano.surveys.infrastructure.network

import com.talsano.surveys.BuildConfig
import com.talsano.surveys.entities.survey.AnsweredSurveyPoint
import com.talsano.surveys.helpers.Logger
import com.talsano.surveys.infrastructure.environment.ApiUrlsProvider
import com.talsano.surveys.infrastructure.serialization.TalsanoSerializer
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/**
 * Applies separately to connecting and to each read wait, so a slow server may take longer
 * overall.
 */
private const val TIMEOUT_MILLIS = 15_000
private const val PLATFORM = "android"

/**
 * The survey API over HttpURLConnection with JSON bodies. A non-2xx status throws IOException.
 */
class HttpsTalsanoApi(
    private val urlsProvider: ApiUrlsProvider,
    private val serializer: TalsanoSerializer,
    private val logger: Logger,
) : TalsanoApi {

    override fun loadWorkspace(): NetworkWorkspace {
        val json = request("GET", urlsProvider.workspaceUrl(), null)
        return serializer.deserializeWorkspace(json)
    }

    override fun sendInstalledEvent() {
        val body = JSONObject()
            .put("platform", PLATFORM)
            .put("sdk_version", BuildConfig.TALSANO_SDK_VERSION)
        request("POST", urlsProvider.installedEventUrl(), body.toString())
    }

    override fun sendSeenSurvey(surveyId: String) {
        // The survey id travels both in the URL path and in the body.
        val body = JSONObject().put("survey_id", surveyId)
        request("POST", urlsProvider.seenSurveyUrl(surveyId), body.toString())
    }

    override fun sendAnsweredSurveyPoint(answeredPoint: AnsweredSurveyPoint) {
        val body = serializer.serializeAnsweredSurveyPoint(answeredPoint)
        request("POST", urlsProvider.answerUrl(answeredPoint.surveyId), body)
    }

    // Returns the response body of a 2xx answer.
    private fun request(method: String, url: String, body: String?): String {
        logger.debug("$method $url")
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.connectTimeout = TIMEOUT_MILLIS
            connection.readTimeout = TIMEOUT_MILLIS
            connection.setRequestProperty("Accept", "application/json")
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                // The body is written and closed before responseCode, which sends the request and
                // waits for the status.
                connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            }
            val code = connection.responseCode
            // For example 204 passes, while 304 or 404 throw; a failure to connect throws
            // IOException from responseCode itself.
            if (code !in 200..299) {
                throw IOException("$method $url failed with HTTP $code")
            }
            return connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
        } finally {
            // Runs on success and on every throw above, so no connection stays open.
            connection.disconnect()
        }
    }
}
