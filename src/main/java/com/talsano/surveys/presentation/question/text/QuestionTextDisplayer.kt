/*
 * Runs a free-text survey question: it builds the question's content fragment through the design
 * factory, supplies fixed display flags, and turns the fragment's answer into an action naming the
 * next survey point, chosen by the survey logic from the text entered.
 */
package com.talsano.surveys.presentation.question.text

import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.text.SurveyPointTextSettings
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.base.DisplayConfiguration
import com.talsano.surveys.presentation.base.DisplayEngine
import com.talsano.surveys.presentation.base.SurveyAnswerAction
import com.talsano.surveys.presentation.base.SurveyPointDisplayer

class QuestionTextDisplayer(surveyPoint: SurveyQuestionSurveyPoint, displayEngine: DisplayEngine) :
    SurveyPointDisplayer<SurveyQuestionSurveyPoint>(surveyPoint, displayEngine) {

    override fun getDisplayConfiguration(): DisplayConfiguration {
        return DisplayConfiguration(
            false,
            true,
            true,
            true,
            true,
            false,
            true
        )
    }

    override fun prepareContentFragment(): QuestionTextFragment<out ColorScheme> {
        return designFactory.createTextQuestionFragment(surveyPoint)
    }

    override fun resolveAnswerAction(submitAnswer: SurveyAnswer?, contentAnswer: List<SurveyAnswer>?): SurveyAnswerAction {
        // Only the content of the first answer counts; a null or empty list gives a null answer,
        // which is still passed to the logic.
        val answer: String? = contentAnswer?.map { it.content }?.firstOrNull()
        val settings = surveyPoint.settings as SurveyPointTextSettings
        // Missing logic becomes an empty list, so the lookup always gets a list.
        val logic = settings.logic ?: listOf()
        val nextSurveyPointId = displayEngine.surveyLogic.getTextQuestionNextPointId(answer, logic)
        // contentAnswer must not be null here, or the !! throws.
        return SurveyAnswerAction(contentAnswer!!, nextSurveyPointId, surveyPoint.id)
    }
}
