/*
 * Runs a numerical rating survey point. It supplies a fixed display configuration and gets its
 * content and submit fragments from the design factory. It turns a submitted answer into a
 * SurveyAnswerAction whose next point id comes from passing the answer id and the point's
 * numerical logic rules to displayEngine.surveyLogic.
 */
package com.talsano.surveys.presentation.question.numerical

import android.content.Context
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.rating.numerical.SurveyPointNumericalSettings
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.base.DisplayConfiguration
import com.talsano.surveys.presentation.base.DisplayEngine
import com.talsano.surveys.presentation.base.SurveyAnswerAction
import com.talsano.surveys.presentation.base.SurveyPointDisplayer

internal class QuestionNumericalDisplayer(
    surveyPoint: SurveyQuestionSurveyPoint,
    displayEngine: DisplayEngine
) : SurveyPointDisplayer<SurveyQuestionSurveyPoint>(surveyPoint, displayEngine) {

    /**
     * Seven positional flags, of which only the last two are true.
     */
    override fun getDisplayConfiguration() = DisplayConfiguration(
        false,
        false,
        false,
        false,
        false,
        true,
        true
    )

    /**
     * The submit answer must be non-null; a null one makes the !! throw NullPointerException
     * before any action is built.
     */
    override fun resolveAnswerAction(
        submitAnswer: SurveyAnswer?,
        contentAnswer: List<SurveyAnswer>?
    ): SurveyAnswerAction = SurveyAnswerAction(
        submitAnswer!!,
        resolveNextSurveyPointId(submitAnswer.questionAnswerId),
        surveyPoint.id
    )

    private fun resolveNextSurveyPointId(answerId: Long?): Long? {
        // An answer without an id has no next point, and the logic rules are never consulted.
        if (answerId == null) {
            return null
        }

        // The cast throws ClassCastException if this point's settings are not numerical settings.
        val numericalSettings: SurveyPointNumericalSettings =
            surveyPoint.settings as SurveyPointNumericalSettings
        // Missing logic is passed on as an empty rule list rather than null.
        val rules = numericalSettings.logic ?: emptyList()
        return displayEngine.surveyLogic.getRangeQuestionNextPointId(answerId, rules)
    }

    override fun prepareContentFragment(): NumericalContentFragment<out ColorScheme> {
        return designFactory.createNumericalContentFragment(surveyPoint)
    }

    override fun prepareSubmitFragment(context: Context?): NumericalSubmitFragment<out ColorScheme> {
        return designFactory.createNumericalSubmitFragment(surveyPoint)
    }
}
