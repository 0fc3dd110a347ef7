/*
 * Drives a single-choice survey question. It supplies a fixed display configuration and builds the
 * content fragment and submit fragment through designFactory. It also turns the selected answer
 * into a SurveyAnswerAction. The next point id comes from the survey logic, using the chosen
 * answer's id and the question's logic settings.
 */
package com.talsano.surveys.presentation.question.single

import android.content.Context
import com.talsano.surveys.entities.models.SubmitValidationType
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.single.SurveyPointSingleSettings
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.base.DefaultSubmitFragment
import com.talsano.surveys.presentation.base.DisplayConfiguration
import com.talsano.surveys.presentation.base.DisplayEngine
import com.talsano.surveys.presentation.base.SurveyAnswerAction
import com.talsano.surveys.presentation.base.SurveyPointDisplayer

class QuestionSingleDisplayer(surveyPoint: SurveyQuestionSurveyPoint, displayEngine: DisplayEngine) :
    SurveyPointDisplayer<SurveyQuestionSurveyPoint>(surveyPoint, displayEngine) {

    override fun getDisplayConfiguration(): DisplayConfiguration {
        // These are positional flags, so their order must match DisplayConfiguration's constructor
        // parameters.
        return DisplayConfiguration(false, true, true, true, true, false, false)
    }

    override fun prepareContentFragment(): QuestionSingleFragment<*> =
        designFactory.createSingleQuestionFragment(surveyPoint)

    /**
     * The submit fragment uses HIDDEN validation. Footer visibility follows hideFooterForSurvey.
     */
    override fun prepareSubmitFragment(context: Context?): DefaultSubmitFragment<*> {
        val submitText = getSubmitTextForQuestion(context)
        return designFactory.createDefaultSubmitFragment(
            submitText,
            hideFooterForSurvey,
            SubmitValidationType.HIDDEN
        )
    }

    /**
     * submitAnswer is ignored. contentAnswer must be non-null, or the !! throws
     * NullPointerException.
     */
    override fun resolveAnswerAction(
        submitAnswer: SurveyAnswer?,
        contentAnswer: List<SurveyAnswer>?
    ): SurveyAnswerAction {
        return SurveyAnswerAction(
            contentAnswer!!,
            resolveNextQuestionId(contentAnswer),
            surveyPoint.id,
        )
    }

    /**
     * Only the first answer's questionAnswerId is used. An empty list or a null id yields null.
     * The cast throws ClassCastException if the settings are not SurveyPointSingleSettings, and
     * null logic is passed on as empty.
     */
    private fun resolveNextQuestionId(contentAnswer: List<SurveyAnswer>): Long? =
        contentAnswer.firstOrNull()?.questionAnswerId?.let { answerId ->
            val settings = surveyPoint.settings as SurveyPointSingleSettings
            displayEngine.getSurveyLogic().getSingleQuestionNextPointId(answerId, settings.logic.orEmpty())
        }
}
