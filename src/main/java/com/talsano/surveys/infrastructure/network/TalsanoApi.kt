package com.talsano.surveys.infrastructure.network

import com.talsano.surveys.entities.survey.AnsweredSurveyPoint
import java.io.IOException

/**
 * Blocking calls to the survey API; run them off the main thread. Each throws on failure.
 */
interface TalsanoApi {

    @Throws(IOException::class)
    fun loadWorkspace(): NetworkWorkspace

    @Throws(IOException::class)
    fun sendInstalledEvent()

    @Throws(IOException::class)
    fun sendSeenSurvey(surveyId: String)

    @Throws(IOException::class)
    fun sendAnsweredSurveyPoint(answeredPoint: AnsweredSurveyPoint)
}
