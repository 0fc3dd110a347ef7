/*
 * Handles a multiple-choice survey point. It gets its content fragment from the design factory,
 * and when answers arrive it maps the chosen answer ids, through the point's logic rules, to the
 * next survey point. The resulting action holds the full answer list, that next point id and this
 * point's id.
 */
package com.talsano.surveys.presentation.question.multiple

import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.multiple.SurveyPointMultipleSettings
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.base.DisplayConfiguration
import com.talsano.surveys.presentation.base.DisplayEngine
import com.talsano.surveys.presentation.base.SurveyAnswerAction
import com.talsano.surveys.presentation.base.SurveyPointDisplayer

class QuestionMultipleDisplayer(surveyPoint: SurveyQuestionSurveyPoint, displayEngine: DisplayEngine) :
    SurveyPointDisplayer<SurveyQuestionSurveyPoint>(surveyPoint, displayEngine) {

    override fun prepareContentFragment(): QuestionMultipleFragment<out ColorScheme?> {
        return designFactory.createMultipleQuestionFragment(surveyPoint)
    }

    override fun resolveAnswerAction(
        submitAnswer: SurveyAnswer?,
        contentAnswers: List<SurveyAnswer?>?
    ): SurveyAnswerAction {
        // Null answers and answers without a questionAnswerId are dropped, so a null or empty list
        // yields no ids.
        val answerIds: List<Long> = contentAnswers
            .orEmpty()
            .filterNotNull()
            .mapNotNull { answer -> answer.questionAnswerId }

        val settings = surveyPoint.settings as SurveyPointMultipleSettings

        // Missing logic is passed on as an empty rule list rather than null.
        val questionLogic = settings.logic.orEmpty()

        val nextSurveyPointId = displayEngine.surveyLogic.getMultipleQuestionNextPointId(answerIds, questionLogic)

        return SurveyAnswerAction(contentAnswers!!, nextSurveyPointId, surveyPoint.id)
    }

    override fun getDisplayConfiguration(): DisplayConfiguration {
        return DisplayConfiguration(false, true, true, true, true, false, true)
    }
}
