/*
 * Turns a CSAT survey point into screens and navigation. Both fragments come from designFactory. A
 * submitted answer becomes a SurveyAnswerAction that carries the answer, the id of the next point
 * and this point's id. The next id is found by passing the chosen answer's id and the point's CSAT
 * range logic to displayEngine.surveyLogic.
 */
package com.talsano.surveys.presentation.question.csat

import android.content.Context

import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.rating.csat.SurveyPointCsatSettings
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.base.ContentFragment
import com.talsano.surveys.presentation.base.DisplayConfiguration
import com.talsano.surveys.presentation.base.DisplayEngine
import com.talsano.surveys.presentation.base.SubmitFragment
import com.talsano.surveys.presentation.base.SurveyAnswerAction
import com.talsano.surveys.presentation.base.SurveyPointDisplayer

internal class QuestionCsatDisplayer(
    surveyPoint: SurveyQuestionSurveyPoint,
    displayEngine: DisplayEngine
) : SurveyPointDisplayer<SurveyQuestionSurveyPoint>(surveyPoint, displayEngine) {

    override fun getDisplayConfiguration(): DisplayConfiguration {
        return DisplayConfiguration(false, false, false, false, false, true, true)
    }

    override fun resolveAnswerAction(
        submitAnswer: SurveyAnswer?,
        contentAnswer: List<SurveyAnswer>?
    ): SurveyAnswerAction {
        // Expects a non-null submitAnswer; the !! throws NullPointerException otherwise.
        return SurveyAnswerAction(
            submitAnswer!!,
            resolveNextSurveyPointId(submitAnswer.questionAnswerId),
            surveyPoint.id
        )
    }

    private fun resolveNextSurveyPointId(answerId: Long?): Long? {
        // A null answer id returns null before the settings are cast, so no next point is
        // resolved. Otherwise the settings must be SurveyPointCsatSettings, or the cast throws
        // ClassCastException.
        val csatSettings = if (answerId == null) {
            return null
        } else surveyPoint.settings as SurveyPointCsatSettings

        // Missing logic is treated as an empty list rather than null, so surveyLogic always
        // receives a list.
        val rangeLogics = csatSettings.logic
            ?: emptyList()
        return displayEngine.surveyLogic.getRangeQuestionNextPointId(answerId, rangeLogics)
    }

    override fun prepareContentFragment(): ContentFragment<*> {
        return designFactory.createCsatContentFragment(surveyPoint)
    }

    override fun prepareSubmitFragment(context: Context?): SubmitFragment<*> {
        return designFactory.createCsatSubmitFragment(surveyPoint)
    }
}
