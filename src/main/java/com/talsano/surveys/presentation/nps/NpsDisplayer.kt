/*
 * Connects an NPS survey point to the content and submit fragments that designFactory builds for
 * it, and turns the submitted score into an answer action. resolveAnswerAction reads only the
 * submit answer. It passes that answer's answerId and the point's logic to the survey logic's
 * range lookup to find the next question.
 */
package com.talsano.surveys.presentation.nps

import android.content.Context
import com.talsano.surveys.entities.survey.questions.nps.SurveyNpsSurveyPoint
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.base.DisplayConfiguration
import com.talsano.surveys.presentation.base.DisplayEngine
import com.talsano.surveys.presentation.base.SurveyAnswerAction
import com.talsano.surveys.presentation.base.SurveyPointDisplayer

class NpsDisplayer(surveyPoint: SurveyNpsSurveyPoint, displayEngine: DisplayEngine) :
    SurveyPointDisplayer<SurveyNpsSurveyPoint>(surveyPoint, displayEngine) {

    override fun getDisplayConfiguration(): DisplayConfiguration {
        return DisplayConfiguration(
            false,
            false,
            true,
            false,
            true,
            true,
            true
        )
    }

    override fun prepareContentFragment(): NpsContentFragment<*> {
        return designFactory.createNpsContentFragment(surveyPoint)
    }

    override fun prepareSubmitFragment(context: Context?): NpsSubmitFragment<*> {
        return designFactory.createNpsSubmitFragment(surveyPoint)
    }

    override fun resolveAnswerAction(
        submitAnswer: SurveyAnswer?, contentAnswer: List<SurveyAnswer>?
    ): SurveyAnswerAction {
        // A null submitAnswer throws here, and contentAnswer is never read.
        submitAnswer!!
        return SurveyAnswerAction(
            submitAnswer,
            resolveNextQuestionId(submitAnswer.answerId),
            surveyPoint.id
        )
    }

    private fun resolveNextQuestionId(answerId: Long?): Long? {
        // With no answer id there is no next question id, and the logic is not consulted. Missing
        // logic is passed on as an empty list.
        if (answerId == null) return null
        val logic = surveyPoint.settings.logic ?: emptyList()
        return displayEngine.surveyLogic.getRangeQuestionNextPointId(answerId, logic)
    }
}
