/*
 * Declares the contract for synchronization storage: observable sets of seen survey ids and
 * answered survey points to send, per-item removal, a seen check, and recording of last-sent user
 * attributes.
 */
package com.talsano.surveys

import com.talsano.surveys.entities.survey.AnsweredSurveyPoint
import com.talsano.surveys.helpers.Observable

interface SynchronizationDataSource {

    fun observeSeenSurveysToSend(): Observable<Set<String>>

    fun observeAnsweredSurveyPoints(): Observable<Set<AnsweredSurveyPoint>>

    fun removeSeenSurveyToSend(surveyId: String)

    fun removeAnsweredQuestion(answeredPoint: AnsweredSurveyPoint)

    fun surveyWasSeen(surveyId: String): Boolean

    fun updateAlreadySentUserAttributes(lastSentAttributes: Map<String, String>)
}
