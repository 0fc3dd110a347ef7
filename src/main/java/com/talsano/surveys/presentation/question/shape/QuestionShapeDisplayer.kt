/*
 * Links a shape-rating survey point to the display engine. It supplies a fixed display
 * configuration and builds the content and submit fragments through designFactory. It also turns a
 * submitted answer into a SurveyAnswerAction whose next point id comes from the survey logic's
 * range rules.
 */
package com.talsano.surveys.presentation.question.shape

import android.content.Context
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.rating.shape.SurveyPointShapeSettings
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.base.DisplayConfiguration
import com.talsano.surveys.presentation.base.DisplayEngine
import com.talsano.surveys.presentation.base.SurveyAnswerAction
import com.talsano.surveys.presentation.base.SurveyPointDisplayer

class QuestionShapeDisplayer(
    surveyPoint: SurveyQuestionSurveyPoint,
    displayEngine: DisplayEngine
) : SurveyPointDisplayer<SurveyQuestionSurveyPoint>(surveyPoint, displayEngine) {

    override fun getDisplayConfiguration(): DisplayConfiguration {
        // Seven positional flags: the first five are false and the last two true, in
        // DisplayConfiguration's parameter order.
        return DisplayConfiguration(false, false, false, false, false, true, true)
    }

    override fun resolveAnswerAction(
        submitAnswer: SurveyAnswer?,
        contentAnswer: MutableList<SurveyAnswer?>?
    ): SurveyAnswerAction {
        // A null submitAnswer throws here; contentAnswer is not used.
        val answer = submitAnswer!!
        val resultPointId = resolveNextSurveyPointId(answer.questionAnswerId)

        return SurveyAnswerAction(
            answer,
            resultPointId,
            surveyPoint.id
        )
    }

    private fun resolveNextSurveyPointId(answerId: Long?): Long? {
        // Without an answer id there is no next point, so the action carries null.
        if (answerId == null) {
            return null
        }
        // The cast throws if this point's settings are not shape settings.
        val surveyPointSettings =
            surveyPoint.settings as SurveyPointShapeSettings
        // Missing logic is treated as no rules and passed on as an empty list.
        val logic = surveyPointSettings.logic ?: emptyList()
        return displayEngine.getSurveyLogic().getRangeQuestionNextPointId(answerId, logic)
    }

    override fun prepareContentFragment(): ShapeContentFragment<out ColorScheme> {
        return designFactory.createShapeContentFragment(surveyPoint)
    }

    override fun prepareSubmitFragment(context: Context?): ShapeSubmitFragment<out ColorScheme> {
        return designFactory.createShapeSubmitFragment(surveyPoint)
    }
}
