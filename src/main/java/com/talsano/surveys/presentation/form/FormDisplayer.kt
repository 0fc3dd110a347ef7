/*
 * Shows a form survey point: content and submit fragments come from designFactory, and display
 * flags are fixed apart from whether submit starts enabled. On submit, the field answers are
 * reduced to id-content pairs and passed to the engine's survey logic to pick the next point.
 */
package com.talsano.surveys.presentation.form

import android.content.Context
import com.talsano.surveys.entities.models.SubmitValidationType
import com.talsano.surveys.entities.survey.questions.form.SurveyFormSurveyPoint
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.base.DisplayConfiguration
import com.talsano.surveys.presentation.base.DisplayEngine
import com.talsano.surveys.presentation.base.SurveyAnswerAction
import com.talsano.surveys.presentation.base.SurveyPointDisplayer
import com.talsano.surveys.utils.ContactFormValidator

internal class FormDisplayer(
    surveyPoint: SurveyFormSurveyPoint,
    displayEngine: DisplayEngine
) : SurveyPointDisplayer<SurveyFormSurveyPoint>(surveyPoint, displayEngine) {

    override fun getDisplayConfiguration(): DisplayConfiguration {
        // Only the last flag varies between forms; it depends on whether any field is required.
        return DisplayConfiguration(
            false,
            true,
            true,
            true,
            true,
            false,
            isSubmitInitiallyEnabled(),
        )
    }

    override fun prepareContentFragment() = designFactory.createFormFragment(surveyPoint)

    override fun prepareSubmitFragment(context: Context?) = designFactory.createDefaultSubmitFragment(
        submitText = getSubmitTextForQuestion(context),
        hideFooterForSurvey = hideFooterForSurvey,
        submitValidationType = SubmitValidationType.DISABLED
    )

    override fun resolveAnswerAction(
        submitAnswer: SurveyAnswer?,
        contentAnswer: List<SurveyAnswer?>?
    ): SurveyAnswerAction {
        // A point without logic rules still resolves, with an empty rule list.
        val logics = surveyPoint.settings.logic ?: emptyList()
        // Drops null answers and any missing an answerId or content, so [(1,"x"), (2,null), null]
        // yields [(1,"x")].
        val answers = contentAnswer?.filterNotNull()?.filter { it.answerId != null && it.content != null }?.map { Pair<Long, String>(it.answerId!!, it.content!!) }
            ?: listOf()
        val nextPointId = displayEngine.surveyLogic.getFormQuestionNextPointId(answers, logics)
        // The action carries the unfiltered answer list, nulls included; only the pairs drive
        // navigation.
        return SurveyAnswerAction(contentAnswer!!, nextPointId, surveyPoint.id)
    }

    // Submit starts enabled only when the form has no required fields.
    private fun isSubmitInitiallyEnabled(): Boolean {
        return !ContactFormValidator.doesSurveyFormPointContainRequiredFormField(surveyPoint)
    }
}
