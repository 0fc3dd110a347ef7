/*
 * Dispatches survey lifecycle events (displayed, question answered, completed, closed) to
 * registered listeners. Each notification is posted to the main-thread handler, so callbacks run
 * there in posting order. An IntegrationListener is notified only while the persisted workspace
 * has an enabled integration whose provider equals its providerName. Its answered events include
 * input fields only if that integration sets sendInputFields. The workspace is read from
 * persistence on every use and must exist. Completing or closing a survey ends the session, which
 * can reload the workspace for fast recurring surveys.
 */
package com.talsano.surveys

import android.os.Handler
import com.talsano.surveys.entities.survey.Workspace
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.utils.PanelAnswerUrlBuilder
import java.util.concurrent.TimeUnit

/**
 * Gates the workspace reload in onSurveySessionFinished; the reload also needs the survey to be
 * fast recurring.
 */
private const val REFRESH_CONFIG_ENABLED = false

internal class EventManager(
    private val mainHandler: Handler,
    private val persistenceManager: PersistenceManager,
    private val workspaceLoader: WorkspaceLoader
) {
    /**
     * Replaced with a new list on every change, and posted runnables read it only when they run,
     * so changes made before then still apply. Removal drops only the first equal entry.
     */
    private var listeners: List<TalsanoEventListener> = emptyList()
    private var receivedAnswer: Boolean = false

    /**
     * checkNotNull throws IllegalStateException when no workspace is persisted, so every event
     * path assumes one was saved.
     */
    private val workspace: Workspace
        get() = checkNotNull(persistenceManager.getWorkspace())

    fun addListener(listener: TalsanoEventListener) {
        listeners = listeners + listener
    }

    fun removeListener(listener: TalsanoEventListener) {
        listeners = listeners - listener
    }

    fun clearListeners() {
        listeners = listOf()
    }

    fun surveySeen(surveyId: String) {
        receivedAnswer = false

        runOnMainThread {
            // Each listener gets both the surveyId callback and the event-object callback.
            getListenersToNotify().forEach {
                it.onSurveyDisplayed(surveyId)
                it.onSurveyDisplayed(SurveyDisplayedEvent(surveyId))
            }
        }
    }

    fun questionAnswered(
        responseUuid: String,
        visitorUuid: String,
        answerDetails: AnswerDetails
    ) {
        receivedAnswer = true
        runOnMainThread {
            for (listener in getListenersToNotify()) {
                // Plain listeners always receive input fields; an IntegrationListener receives
                // them only when shouldSendInputFields is true.
                val event = buildQuestionAnsweredEvent(
                    responseUuid = responseUuid,
                    visitorUuid = visitorUuid,
                    answerDetails = answerDetails,
                    includeInputFields = listener !is IntegrationListener || shouldSendInputFields(
                        listener
                    )
                )
                listener.onQuestionAnswered(event)
                listener.onQuestionAnswered(answerDetails.survey.id, answerDetails.question.id, event.answer)
            }
        }
        // Runs on the caller's thread, so its posted completion notification queues after the
        // answered notification above.
        checkIsSurveyCompleted(
            surveyId = answerDetails.survey.id,
            answers = answerDetails.answers
        )
    }

    private fun shouldSendInputFields(integrationListener: IntegrationListener): Boolean {
        // Uses the first integration with a matching provider; no match or a null sendInputFields
        // yields false.
        return workspace.integrations
            .find { it.provider == integrationListener.providerName }
            ?.sendInputFields
            ?: false
    }

    private fun buildQuestionAnsweredEvent(
        responseUuid: String,
        visitorUuid: String,
        answerDetails: AnswerDetails,
        includeInputFields: Boolean
    ): QuestionAnsweredEvent {
        val answer = TalsanoAnswerFactory.createTalsanoAnswer(
            question = answerDetails.question,
            answers = answerDetails.answers,
            includeInputFields = includeInputFields
        )
        val panelAnswerUrl = PanelAnswerUrlBuilder.build(
            workspace.panelAnswerUrlTemplate,
            answerDetails.survey.id,
            responseUuid
        )

        // A null question title is sent as an empty string.
        return QuestionAnsweredEvent(
            responseUuid = responseUuid,
            visitorId = visitorUuid,
            surveyId = answerDetails.survey.id,
            surveyName = answerDetails.survey.name,
            questionId = answerDetails.question.id,
            questionTitle = answerDetails.question.title ?: "",
            answer = answer,
            panelAnswerUrl = panelAnswerUrl
        )
    }

    private fun checkIsSurveyCompleted(surveyId: String, answers: List<SurveyAnswer>) {
        // Only an explicit true counts; if every answer is null or false, nothing is posted and
        // the session does not end here.
        val isSurveyFinished = answers.any { it.finished == true }
        if (!isSurveyFinished) {
            return
        }

        runOnMainThread {
            getListenersToNotify().forEach {
                it.onSurveyCompleted(surveyId)
                it.onSurveyCompleted(SurveyCompletedEvent(surveyId))
            }
        }

        onSurveySessionFinished(surveyId)
    }

    fun surveyClosed(surveyId: String) {
        runOnMainThread {
            getListenersToNotify().forEach {
                it.onSurveyClosed(surveyId)
                it.onSurveyClosed(SurveyClosedEvent(surveyId))
            }
        }

        onSurveySessionFinished(surveyId)
    }

    private fun runOnMainThread(runnable: Runnable) {
        mainHandler.post(runnable)
    }

    /**
     * Merges in listener order, so on a shared key the later listener wins: if two enabled
     * listeners both return "abi", the one added last supplies the value.
     */
    fun onWillSendAnswer(): Map<String, IntegrationPayload> {
        val payload = mutableMapOf<String, IntegrationPayload>()

        getEnabledIntegrationListeners().forEach { listener ->
            payload.putAll(listener.onWillSendAnswer())
        }

        return payload
    }

    private fun getListenersToNotify(): List<TalsanoEventListener> {
        // Keeps every non-integration listener and only those integration listeners that are
        // currently enabled.
        return listeners.filter { listener ->
            !(
                    listener is IntegrationListener &&
                            listener !in getEnabledIntegrationListeners()
                    )
        }
    }

    private fun getEnabledIntegrationListeners(): List<IntegrationListener> {
        val enabledIntegrations = workspace.integrations
            .filter { it.enabled }
            .map { it.provider }

        return listeners
            .filterIsInstance<IntegrationListener>()
            .filter { enabledIntegrations.contains(it.providerName) }
    }

    private fun onSurveySessionFinished(surveyId: String) {
        if (REFRESH_CONFIG_ENABLED && isSurveyFastRecurring(surveyId)) {
            workspaceLoader.loadWorkspace()
        }
    }

    private fun isSurveyFastRecurring(surveyId: String): Boolean {
        val surveySettings = workspace.surveys.find { it.id == surveyId }?.settings
        if (surveySettings != null) {
            // Recurring with a period of exactly -1 or at most 600 seconds: a 300-second period
            // returns true, and 900 returns false. A missing survey or missing settings gives
            // false.
            return surveySettings.recurring && (
                    surveySettings.recurringPeriodSeconds == -1L ||
                            surveySettings.recurringPeriodSeconds <= TimeUnit.MINUTES.toSeconds(10L))
        }

        return false
    }
}
