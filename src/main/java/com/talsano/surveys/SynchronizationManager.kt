package com.talsano.surveys

import com.talsano.surveys.entities.survey.AnsweredSurveyPoint
import com.talsano.surveys.helpers.Logger
import com.talsano.surveys.helpers.NetworkStateProvider
import com.talsano.surveys.infrastructure.network.TalsanoApi
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * Sends pending seen surveys and answers. Each emission of the data source, and each return of the
 * network, triggers a pass; passes run one at a time on the IO dispatcher, and triggers that come
 * in during a pass are merged into one more pass. What fails stays pending for the next pass.
 */
internal class SynchronizationManager @JvmOverloads constructor(
    private val dataSource: SynchronizationDataSource?,
    private val api: TalsanoApi,
    private val networkStateProvider: NetworkStateProvider?,
    private val logger: Logger,
    ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) {
    private val coroutineScope = CoroutineScope(ioDispatcher + SupervisorJob())
    private val passRequests = Channel<Unit>(Channel.CONFLATED)

    // Latest pending sets, as last emitted by the data source.
    @Volatile
    private var seenSurveysToSend: Set<String> = emptySet()
    @Volatile
    private var answersToSend: Set<AnsweredSurveyPoint> = emptySet()

    fun init() {
        // Null while the component had no persistence manager yet; then nothing is synchronized.
        val dataSource = dataSource ?: return

        coroutineScope.launch {
            for (request in passRequests) {
                synchronize(dataSource)
            }
        }

        dataSource.observeSeenSurveysToSend().addObserver {
            seenSurveysToSend = it
            passRequests.trySend(Unit)
        }
        dataSource.observeAnsweredSurveyPoints().addObserver {
            answersToSend = it
            passRequests.trySend(Unit)
        }
        networkStateProvider?.observeNetworkState()?.addObserver { connected ->
            if (connected) {
                passRequests.trySend(Unit)
            }
        }
    }

    // Without a provider the state is unknown, so sending is tried.
    private fun isNetworkAvailable(): Boolean = networkStateProvider?.isConnected() ?: true

    private fun synchronize(dataSource: SynchronizationDataSource) {
        // Seen surveys go first, so the API knows a survey was shown before its answers arrive.
        for (surveyId in seenSurveysToSend) {
            if (!isNetworkAvailable()) return
            try {
                api.sendSeenSurvey(surveyId)
                dataSource.removeSeenSurveyToSend(surveyId)
                logger.log("Seen survey $surveyId has been sent.")
            } catch (e: Exception) {
                logger.logException(e)
            }
        }
        for (answeredPoint in answersToSend) {
            if (!isNetworkAvailable()) return
            try {
                api.sendAnsweredSurveyPoint(answeredPoint)
                dataSource.removeAnsweredQuestion(answeredPoint)
                // The sent trait values need not be sent again with later answers.
                dataSource.updateAlreadySentUserAttributes(answeredPoint.visitorData.userAttributes)
                logger.log("Answer to the question (id: ${answeredPoint.surveyPointId}) has been sent.")
            } catch (e: Exception) {
                logger.logException(e)
            }
        }
    }
}
