/*
 * Bundles the answers given to one survey question with that question and its survey, for
 * AnswersManager.questionAnswered.
 */
package com.talsano.surveys

import com.talsano.surveys.entities.survey.Survey
import com.talsano.surveys.entities.survey.questions.SurveyPoint
import com.talsano.surveys.infrastructure.network.SurveyAnswer

internal data class AnswerDetails(
    val answers: List<SurveyAnswer>,
    val question: SurveyPoint,
    val survey: Survey
)
