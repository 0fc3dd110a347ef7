/*
 * Records survey views and question answers for later sending. surveySeen assigns a fresh response
 * id to a survey and saves its seen status in the background. questionAnswered needs that id for
 * the same survey, so surveySeen must run first. It then builds an AnsweredSurveyPoint from the
 * answers, completion rate, visitor data and integrations payload, saves it, and notifies the
 * event manager. Persistence failures are logged as IllegalStateException and never rethrown.
 */
package com.talsano.surveys

import com.talsano.surveys.entities.survey.AnsweredSurveyPoint
import com.talsano.surveys.entities.survey.Survey
import com.talsano.surveys.entities.survey.questions.SurveyPoint
import com.talsano.surveys.helpers.Logger
import com.talsano.surveys.helpers.UserTraitsDifferencesProvider
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.infrastructure.network.VisitData
import com.talsano.surveys.infrastructure.network.VisitorData
import java.util.Date
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class AnswersManager @JvmOverloads constructor(
    private val persistenceManager: PersistenceManager,
    private val eventManager: EventManager,
    private val logger: Logger,
    private val traitsDifferencesProvider: UserTraitsDifferencesProvider,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    /**
     * Maps survey id to the current response UUID. Each surveySeen call replaces the entry, so
     * answers given after the survey is shown again get a new response id.
     */
    private val responseIds: MutableMap<String, String> = ConcurrentHashMap()

    fun surveySeen(survey: Survey, showTime: Date) {
        responseIds[survey.id] = UUID.randomUUID().toString()

        // Launched on a new scope without waiting, so surveySeen returns before either save
        // finishes.
        CoroutineScope(ioDispatcher).launch {
            try {
                persistenceManager.saveSeenSurveyToSend(survey.id)
                persistenceManager.saveSeenSurvey(survey.id, showTime)
                logger.log("`Seen` status of survey ${survey.id} has been saved.")
            } catch (e: Exception) {
                val exception = IllegalStateException("Could not save the `seen` status of the survey", e)
                logger.logException(exception)
            }
        }
    }

    suspend fun questionAnswered(answerDetails: AnswerDetails, maxPath: Int) {
        val question: SurveyPoint = answerDetails.question
        val answers: List<SurveyAnswer> = answerDetails.answers

        // Smiley scale answers are sent without content
        if ("smiley_scale" == question.answerType) {
            answers.forEach {
                it.content = null
            }
        }

        val survey: Survey = answerDetails.survey
        // Incremented before the rate is computed, so the first answer already counts as one.
        survey.incrementAnswerCount()

        // Every answer in this call gets the same rate.
        val completionRate = calculateCompletionRate(survey.answerCount, maxPath)

        answers.forEach {
            it.completionRate = completionRate
        }

        val visitorData: VisitorData = loadVisitorData()

        val integrationsPayload = eventManager.onWillSendAnswer()

        // checkNotNull throws IllegalStateException if surveySeen was never called for this survey
        // id.
        val answeredQuestion = AnsweredSurveyPoint(
            surveyId = survey.id,
            responseUuid = checkNotNull(responseIds[survey.id]),
            surveyPointId = question.id,
            visitorData,
            VisitData().apply {
                languageCode = survey.languageCode
            },
            responses = answers,
            integrationsPayload = integrationsPayload
        )

        // A failed save is only logged, so the event below still fires.
        saveAnsweredQuestion(answeredQuestion, question.id)

        eventManager.questionAnswered(answeredQuestion.responseUuid!!, visitorData.visitorUuid, answerDetails)
    }

    private suspend fun saveAnsweredQuestion(answeredQuestion: AnsweredSurveyPoint, questionId: Long) {
        try {
            withContext(ioDispatcher) {
                persistenceManager.saveAnsweredQuestion(answeredQuestion)
                logger.log("Answer to the question (id: ${questionId}) has been saved and will be sent.")
            }
        } catch (e: Exception) {
            val exception = IllegalStateException("Could not save the answer to the question with id: $questionId", e)
            logger.logException(exception)
        }
    }

    private suspend fun loadVisitorData(): VisitorData {
        return withContext(ioDispatcher) {
            // The first call creates a visitor UUID and stores it, and later calls reuse that
            // stored value.
            val visitorId: String = persistenceManager.loadVisitorUuid() ?: run {
                 UUID.randomUUID().toString().also {
                     persistenceManager.saveVisitorUuid(it)
                 }
            }
            val alreadySentUserAttributes = persistenceManager.loadAlreadySentUserAttributes()
            val userTraits = persistenceManager.loadUserTraits()
            // Only the trait differences go into VisitorData, not the full set of traits.
            val userTraitsDifferences: Map<String, String> = traitsDifferencesProvider.calculateTraitsDifferences(
                alreadySentUserAttributes,
                userTraits
            )
            return@withContext VisitorData(visitorId, userTraitsDifferences)
        }
    }

    fun calculateCompletionRate(answerCount: Int, maxPath: Int): Double {
        // With answerCount 1 and maxPath 3 the result is 1 / 4 * 100 = 25.0. With maxPath 0 it is
        // 100.0, and with both values at 0 the Double division gives NaN.
        return answerCount.toDouble() / (answerCount + maxPath) * 100
    }
}
