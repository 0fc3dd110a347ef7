/*
 * Implements DesignFactory for the micro design by returning micro fragments. The survey point
 * creator and the CTA content creator construct their fragments directly. The submit creators for
 * NPS, CSAT, numerical, shape and smiley scale do the same and ignore the point they receive.
 * Every other creator passes its arguments to that fragment's Factory.newInstance. Each override
 * leaves its return type to inference, so it returns the concrete Micro class, which must stay a
 * subtype of the interface's declared type. The class keeps no state, so DisplayDesignEngineImpl
 * can reuse one instance for every theme.
 */
package com.talsano.surveys.presentation.design

import com.talsano.surveys.entities.models.SubmitValidationType
import com.talsano.surveys.entities.survey.questions.cta.SurveyCtaSurveyPoint
import com.talsano.surveys.entities.survey.questions.form.SurveyFormSurveyPoint
import com.talsano.surveys.entities.survey.questions.nps.SurveyNpsSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.presentation.base.MicroDefaultSubmitFragment
import com.talsano.surveys.presentation.base.MicroSurveyPointFragment
import com.talsano.surveys.presentation.cta.MicroCtaSubmitFragment
import com.talsano.surveys.presentation.cta.MicroEmptyCtaContentFragment
import com.talsano.surveys.presentation.form.micro.MicroFormFragment
import com.talsano.surveys.presentation.nps.micro.MicroEmptyNpsSubmitFragment
import com.talsano.surveys.presentation.nps.micro.MicroNpsContentFragment
import com.talsano.surveys.presentation.question.csat.micro.MicroCsatContentFragment
import com.talsano.surveys.presentation.question.csat.micro.MicroEmptyCsatSubmitFragment
import com.talsano.surveys.presentation.question.date.micro.MicroQuestionDateFragment
import com.talsano.surveys.presentation.question.multiple.micro.MicroQuestionMultipleFragment
import com.talsano.surveys.presentation.question.numerical.micro.MicroEmptyNumericalSubmitFragment
import com.talsano.surveys.presentation.question.numerical.micro.MicroNumericalContentFragment
import com.talsano.surveys.presentation.question.shape.micro.MicroEmptyShapeSubmitFragment
import com.talsano.surveys.presentation.question.shape.micro.MicroShapeContentFragment
import com.talsano.surveys.presentation.question.single.micro.MicroQuestionSingleFragment
import com.talsano.surveys.presentation.question.smileyscale.micro.MicroEmptySmileyScaleSubmitFragment
import com.talsano.surveys.presentation.question.smileyscale.micro.MicroSmileyScaleContentFragment
import com.talsano.surveys.presentation.question.text.micro.MicroQuestionTextFragment

/**
 * The micro design: a card with the point's content and a submit area.
 */
internal class MicroDesignFactory : DesignFactory {

    /**
     * Built with no arguments, matching the parameterless interface method.
     */
    override fun createSurveyPointFragment() = MicroSurveyPointFragment()

    /**
     * The CTA's content part is an empty fragment in this design.
     */
    override fun createCtaContentFragment() = MicroEmptyCtaContentFragment()

    /**
     * All three arguments go unchanged, in the same order, to MicroCtaSubmitFragment's factory.
     */
    override fun createCtaSubmitFragment(
        surveyPoint: SurveyCtaSurveyPoint,
        submitText: String?,
        hideFooterForSurvey: Boolean
    ) = MicroCtaSubmitFragment.Factory.newInstance(surveyPoint, submitText, hideFooterForSurvey)

    /**
     * The nullable text and validation type are passed through as they are; nothing is defaulted
     * here.
     */
    override fun createDefaultSubmitFragment(
        submitText: String?,
        hideFooterForSurvey: Boolean,
        submitValidationType: SubmitValidationType?
    ) = MicroDefaultSubmitFragment.Factory.newInstance(submitText, hideFooterForSurvey, submitValidationType)

    /**
     * MicroFormFragment's factory stores the point in the fragment's arguments bundle, where
     * bindData reads it back. A fragment made with the plain constructor would have no point, and
     * bindData would return before building any rows.
     */
    override fun createFormFragment(surveyPoint: SurveyFormSurveyPoint) =
        MicroFormFragment.Factory.newInstance(surveyPoint)

    /**
     * The point reaches the NPS content fragment through its factory, like the other content
     * creators.
     */
    override fun createNpsContentFragment(surveyPoint: SurveyNpsSurveyPoint) =
        MicroNpsContentFragment.Factory.newInstance(surveyPoint)

    /**
     * surveyPoint is unused; the returned fragment takes no arguments.
     */
    override fun createNpsSubmitFragment(surveyPoint: SurveyNpsSurveyPoint) = MicroEmptyNpsSubmitFragment()

    /**
     * The CSAT content fragment receives the general question point.
     */
    override fun createCsatContentFragment(surveyPoint: SurveyQuestionSurveyPoint) =
        MicroCsatContentFragment.Factory.newInstance(surveyPoint)

    /**
     * The point is unused here too; as with NPS, the micro CSAT submit part is an empty fragment.
     */
    override fun createCsatSubmitFragment(surveyPoint: SurveyQuestionSurveyPoint) = MicroEmptyCsatSubmitFragment()

    /**
     * Date, multiple, single and text questions each get one fragment built from the point.
     */
    override fun createDateFragment(surveyPoint: SurveyQuestionSurveyPoint) =
        MicroQuestionDateFragment.Factory.newInstance(surveyPoint)

    override fun createMultipleQuestionFragment(surveyPoint: SurveyQuestionSurveyPoint) =
        MicroQuestionMultipleFragment.Factory.newInstance(surveyPoint)

    override fun createNumericalContentFragment(surveyPoint: SurveyQuestionSurveyPoint) =
        MicroNumericalContentFragment.Factory.newInstance(surveyPoint)

    /**
     * Unused point again; the numerical submit part is empty in this design.
     */
    override fun createNumericalSubmitFragment(surveyPoint: SurveyQuestionSurveyPoint) =
        MicroEmptyNumericalSubmitFragment()

    override fun createShapeContentFragment(surveyPoint: SurveyQuestionSurveyPoint) =
        MicroShapeContentFragment.Factory.newInstance(surveyPoint)

    /**
     * Same pattern: the shape submit fragment is built without the point.
     */
    override fun createShapeSubmitFragment(surveyPoint: SurveyQuestionSurveyPoint) = MicroEmptyShapeSubmitFragment()

    override fun createSingleQuestionFragment(surveyPoint: SurveyQuestionSurveyPoint) =
        MicroQuestionSingleFragment.Factory.newInstance(surveyPoint)

    override fun createSmileyScaleContentFragment(surveyPoint: SurveyQuestionSurveyPoint) =
        MicroSmileyScaleContentFragment.Factory.newInstance(surveyPoint)

    /**
     * The smiley scale submit fragment is empty and ignores the point, like the other empty submit
     * parts.
     */
    override fun createSmileyScaleSubmitFragment(surveyPoint: SurveyQuestionSurveyPoint) =
        MicroEmptySmileyScaleSubmitFragment()

    override fun createTextQuestionFragment(surveyPoint: SurveyQuestionSurveyPoint) =
        MicroQuestionTextFragment.Factory.newInstance(surveyPoint)
}
