/*
 * Binds a call-to-action survey point to the display flow: it supplies a fixed display
 * configuration, asks the inherited designFactory for the CTA content and submit fragments, and
 * turns a submit into an answer action. The submit fragment gets the point along with the submit
 * text and footer visibility that the base class resolves from the context and survey.
 */
package com.talsano.surveys.presentation.cta;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talsano.surveys.entities.survey.questions.cta.SurveyCtaSurveyPoint;
import com.talsano.surveys.infrastructure.network.SurveyAnswer;
import com.talsano.surveys.presentation.base.ContentFragment;
import com.talsano.surveys.presentation.base.DisplayConfiguration;
import com.talsano.surveys.presentation.base.DisplayEngine;
import com.talsano.surveys.presentation.base.SubmitFragment;
import com.talsano.surveys.presentation.base.SurveyAnswerAction;
import com.talsano.surveys.presentation.base.SurveyPointDisplayer;

import java.util.List;

public class CtaDisplayer extends SurveyPointDisplayer<SurveyCtaSurveyPoint> {

    public CtaDisplayer(SurveyCtaSurveyPoint surveyPoint, DisplayEngine displayEngine) {
        super(surveyPoint, displayEngine);
    }

    @Override
    public DisplayConfiguration getDisplayConfiguration() {
        // Seven positional boolean flags, the same for every CTA point; their order must match the
        // DisplayConfiguration constructor.
        return new DisplayConfiguration(
                true, true, false, true, true, false, true
        );
    }

    @Override
    protected ContentFragment prepareContentFragment() {
        return designFactory.createCtaContentFragment();
    }

    @Override
    protected SubmitFragment prepareSubmitFragment(Context context) {
        return designFactory.createCtaSubmitFragment(surveyPoint, getSubmitTextForQuestion(context), getHideFooterForSurvey());
    }

    @NonNull
    @Override
    protected SurveyAnswerAction resolveAnswerAction(@Nullable SurveyAnswer submitAnswer, @Nullable List<SurveyAnswer> contentAnswer) {
        // contentAnswer is ignored, and the next point id comes from the point itself with no
        // argument, so routing here does not vary with the submitted answer passed in.
        return new SurveyAnswerAction(
                submitAnswer,
                surveyPoint.getNextSurveyPointIdDependentFromAnswerType(),
                surveyPoint.getId()
        );
    }
}
