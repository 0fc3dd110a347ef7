/*
 * Connects a date question to the survey flow. It supplies a fixed display configuration and asks
 * designFactory for the date content fragment and a default submit fragment. Once an answer
 * arrives, it picks the next survey point by running the first content answer through the
 * question's date logic rules.
 */
package com.talsano.surveys.presentation.question.date

import android.content.Context

import com.talsano.surveys.entities.models.SubmitValidationType
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.date.SurveyPointDateSettings
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.base.DefaultSubmitFragment
import com.talsano.surveys.presentation.base.DisplayConfiguration
import com.talsano.surveys.presentation.base.DisplayEngine
import com.talsano.surveys.presentation.base.SurveyAnswerAction
import com.talsano.surveys.presentation.base.SurveyPointDisplayer

class QuestionDateDisplayer(surveyPoint: SurveyQuestionSurveyPoint, displayEngine: DisplayEngine) :
    SurveyPointDisplayer<SurveyQuestionSurveyPoint>(surveyPoint, displayEngine) {
    override fun getDisplayConfiguration(): DisplayConfiguration = DisplayConfiguration(
        false,
        true,
        true,
        true,
        true,
        false,
        true
    )

    override fun prepareContentFragment(): QuestionDateFragment<out ColorScheme> {
        return designFactory.createDateFragment(surveyPoint)
    }

    /**
     * The submit text is chosen per question by getSubmitTextForQuestion, and the footer follows
     * the survey-wide hideFooterForSurvey flag.
     */
    override fun prepareSubmitFragment(context: Context?): DefaultSubmitFragment<out ColorScheme> {
        return designFactory.createDefaultSubmitFragment(
            getSubmitTextForQuestion(context),
            hideFooterForSurvey,
            SubmitValidationType.DISABLED
        )
    }

    override fun resolveAnswerAction(
        submitAnswer: SurveyAnswer?,
        contentAnswer: List<SurveyAnswer>?
    ): SurveyAnswerAction {
        // Requires settings to be SurveyPointDateSettings and contentAnswer to be non-null.
        // Missing logic becomes an empty list, and an empty answer list hands a null value to
        // getDateQuestionNextPointId.
        val logic = (surveyPoint.settings as SurveyPointDateSettings).logic
            ?: emptyList()
        val nextSurveyPointId = displayEngine.surveyLogic
            .getDateQuestionNextPointId(contentAnswer!!.firstOrNull()?.answer, logic)

        return SurveyAnswerAction(
            contentAnswer,
            nextSurveyPointId,
            surveyPoint.id
        )
    }
}
