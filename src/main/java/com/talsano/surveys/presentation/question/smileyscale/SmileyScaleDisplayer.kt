/*
 * Drives a smiley-scale survey point. designFactory supplies the content and submit fragments, and
 * resolveAnswerAction turns the submitted answer into an action that names the next point. The
 * next point comes from the point's smiley-scale logic settings, which displayEngine.surveyLogic
 * evaluates against the chosen answer id.
 */
package com.talsano.surveys.presentation.question.smileyscale

import android.content.Context
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.smileyScale.SurveyPointSmileyScaleSettings
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.base.DisplayConfiguration
import com.talsano.surveys.presentation.base.DisplayEngine
import com.talsano.surveys.presentation.base.SurveyAnswerAction
import com.talsano.surveys.presentation.base.SurveyPointDisplayer

class SmileyScaleDisplayer(
    surveyPoint: SurveyQuestionSurveyPoint,
    displayEngine: DisplayEngine
) : SurveyPointDisplayer<SurveyQuestionSurveyPoint>(surveyPoint, displayEngine) {

    override fun getDisplayConfiguration(): DisplayConfiguration =
        DisplayConfiguration(false, false, true, false, true, true, true)

    override fun prepareContentFragment(): SmileyScaleContentFragment<*> {
        return designFactory.createSmileyScaleContentFragment(surveyPoint)
    }

    override fun prepareSubmitFragment(context: Context?): SmileyScaleSubmitFragment<*> {
        return designFactory.createSmileyScaleSubmitFragment(surveyPoint)
    }

    override fun resolveAnswerAction(submitAnswer: SurveyAnswer?, contentAnswer: List<SurveyAnswer>?): SurveyAnswerAction {
        // The submit answer is required here, and a null one throws at the !!.
        return SurveyAnswerAction(
            submitAnswer!!,
            resolveNextQuestionId(submitAnswer.questionAnswerId),
            surveyPoint.id
        )
    }

    private fun resolveNextQuestionId(answerId: Long?): Long? {
        // Without an answer id there is nothing to look up, so no next point is given.
        if (answerId == null) return null
        // The cast expects this point to carry smiley-scale settings. Missing logic is treated as
        // an empty list instead of failing.
        val settings = surveyPoint.settings as SurveyPointSmileyScaleSettings
        val logic = settings.logic ?: emptyList()
        return displayEngine.surveyLogic.getRangeQuestionNextPointId(answerId, logic)
    }
}
