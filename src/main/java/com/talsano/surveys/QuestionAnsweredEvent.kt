/*
 * Carries one answered question with its response, visitor, survey, answer and panel answer URL.
 */
package com.talsano.surveys

data class QuestionAnsweredEvent(
    val responseUuid: String,
    val visitorId: String,
    val surveyId: String,
    val surveyName: String,
    val questionId: Long,
    val questionTitle: String,
    val answer: TalsanoAnswer,
    val panelAnswerUrl: String,
)
