/*
 * Declares what a design must build for a survey point screen. It builds one point screen
 * fragment, and a content and a submit fragment for CTA, NPS, CSAT, numerical, shape and smiley
 * scale points. Form, date, multiple, single and text questions each get one fragment.
 * DisplayDesignEngine hands out an implementation for a theme type, and the creator matching a
 * point's type is called on it. Most creators take the point itself. The CTA and default submit
 * creators also take the submit text and whether the footer is hidden.
 */
package com.talsano.surveys.presentation.design

import com.talsano.surveys.entities.models.SubmitValidationType
import com.talsano.surveys.entities.survey.questions.cta.SurveyCtaSurveyPoint
import com.talsano.surveys.entities.survey.questions.form.SurveyFormSurveyPoint
import com.talsano.surveys.entities.survey.questions.nps.SurveyNpsSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.presentation.base.ContentFragment
import com.talsano.surveys.presentation.base.DefaultSubmitFragment
import com.talsano.surveys.presentation.base.SubmitFragment
import com.talsano.surveys.presentation.base.SurveyPointFragment
import com.talsano.surveys.presentation.form.FormFragment
import com.talsano.surveys.presentation.nps.NpsContentFragment
import com.talsano.surveys.presentation.nps.NpsSubmitFragment
import com.talsano.surveys.presentation.question.date.QuestionDateFragment
import com.talsano.surveys.presentation.question.multiple.QuestionMultipleFragment
import com.talsano.surveys.presentation.question.numerical.NumericalContentFragment
import com.talsano.surveys.presentation.question.numerical.NumericalSubmitFragment
import com.talsano.surveys.presentation.question.shape.ShapeContentFragment
import com.talsano.surveys.presentation.question.shape.ShapeSubmitFragment
import com.talsano.surveys.presentation.question.single.QuestionSingleFragment
import com.talsano.surveys.presentation.question.smileyscale.SmileyScaleContentFragment
import com.talsano.surveys.presentation.question.smileyscale.SmileyScaleSubmitFragment
import com.talsano.surveys.presentation.question.text.QuestionTextFragment

/**
 * Builds the fragments of one design: the point screen and each point type's content and submit
 * fragments.
 */
internal interface DesignFactory {

    /**
     * Takes no survey point, unlike most creators, so one screen fragment type serves every point
     * type.
     */
    fun createSurveyPointFragment(): SurveyPointFragment<*>

    /**
     * Also takes no point; a design may return an empty fragment here, as the micro design does.
     */
    fun createCtaContentFragment(): ContentFragment<*>

    /**
     * submitText may be null; hideFooterForSurvey goes to the fragment along with the CTA point.
     */
    fun createCtaSubmitFragment(
        surveyPoint: SurveyCtaSurveyPoint,
        submitText: String?,
        hideFooterForSurvey: Boolean
    ): SubmitFragment<*>

    /**
     * The only submit creator with no survey point; submitValidationType may be null.
     */
    fun createDefaultSubmitFragment(
        submitText: String?,
        hideFooterForSurvey: Boolean,
        submitValidationType: SubmitValidationType?
    ): DefaultSubmitFragment<out ColorScheme>

    /**
     * Forms get a single fragment rather than a content and submit pair.
     */
    fun createFormFragment(surveyPoint: SurveyFormSurveyPoint): FormFragment<out ColorScheme>

    /**
     * NPS content and submit fragments are created separately from the same point, so a design can
     * make the submit part empty.
     */
    fun createNpsContentFragment(surveyPoint: SurveyNpsSurveyPoint): NpsContentFragment<*>

    fun createNpsSubmitFragment(surveyPoint: SurveyNpsSurveyPoint): NpsSubmitFragment<*>

    /**
     * CSAT takes the general question point type, as do all the question creators below.
     */
    fun createCsatContentFragment(surveyPoint: SurveyQuestionSurveyPoint): ContentFragment<*>

    fun createCsatSubmitFragment(surveyPoint: SurveyQuestionSurveyPoint): SubmitFragment<*>

    fun createDateFragment(surveyPoint: SurveyQuestionSurveyPoint): QuestionDateFragment<out ColorScheme>

    /**
     * Unlike the other bounded creators, the scheme bound here is nullable (out ColorScheme?), so
     * an implementation may return a fragment typed on a nullable scheme.
     */
    fun createMultipleQuestionFragment(surveyPoint: SurveyQuestionSurveyPoint): QuestionMultipleFragment<out ColorScheme?>

    /**
     * Numerical, shape and smiley scale points follow the same content and submit split as NPS and
     * CSAT.
     */
    fun createNumericalContentFragment(surveyPoint: SurveyQuestionSurveyPoint): NumericalContentFragment<out ColorScheme>

    fun createNumericalSubmitFragment(surveyPoint: SurveyQuestionSurveyPoint): NumericalSubmitFragment<out ColorScheme>

    fun createShapeContentFragment(surveyPoint: SurveyQuestionSurveyPoint): ShapeContentFragment<out ColorScheme>

    fun createShapeSubmitFragment(surveyPoint: SurveyQuestionSurveyPoint): ShapeSubmitFragment<out ColorScheme>

    fun createSingleQuestionFragment(surveyPoint: SurveyQuestionSurveyPoint): QuestionSingleFragment<*>

    fun createSmileyScaleContentFragment(surveyPoint: SurveyQuestionSurveyPoint): SmileyScaleContentFragment<*>

    fun createSmileyScaleSubmitFragment(surveyPoint: SurveyQuestionSurveyPoint): SmileyScaleSubmitFragment<*>

    fun createTextQuestionFragment(surveyPoint: SurveyQuestionSurveyPoint): QuestionTextFragment<out ColorScheme>
}
