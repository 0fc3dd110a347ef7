/*
 * The display engine builds one displayer per point. attachToActivity puts a point fragment from
 * the design factory into the activity's container. attachContentFragment and attachSubmitFragment
 * then fill a parent fragment's containers with the two child fragments, each wired to this
 * displayer and to the engine's colour scheme. The displayer keeps both children: validity changes
 * from the content side go to the submit side. A submit is checked against the content fragment
 * before resolveAnswerAction, defined per point type, builds the action passed to
 * DisplayEngine.onAnswer.
 */
package com.talsano.surveys.presentation.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talsano.surveys.R;
import com.talsano.surveys.SurveyActivity;
import com.talsano.surveys.entities.survey.questions.SurveyPoint;
import com.talsano.surveys.infrastructure.network.SurveyAnswer;
import com.talsano.surveys.presentation.design.DesignFactory;

import java.util.List;

/**
 * Shows one survey point: it builds the point screen with its content and submit fragments, and
 * turns a submit into a SurveyAnswerAction for the display engine.
 */
public abstract class SurveyPointDisplayer<T extends SurveyPoint> implements SubmitListener, ContentListener {

    /**
     * Read once from the engine, which sets its design factory in showSurvey before building the
     * first point's displayer.
     */
    protected final T surveyPoint;
    protected final DisplayEngine displayEngine;
    protected final DesignFactory designFactory;

    /**
     * Null until attachContentFragment runs; until then onSubmit ignores every submit.
     */
    @Nullable
    private ContentFragment<?> contentFragment;
    /**
     * Null until attachSubmitFragment runs, so validation updates arriving before that are dropped
     * and the submit fragment starts from the display configuration instead.
     */
    @Nullable
    private SubmitFragment<?> submitFragment;

    protected SurveyPointDisplayer(T surveyPoint, DisplayEngine displayEngine) {
        this.surveyPoint = surveyPoint;
        this.displayEngine = displayEngine;
        this.designFactory = displayEngine.getDesignFactory();
    }

    public abstract DisplayConfiguration getDisplayConfiguration();

    protected abstract ContentFragment<?> prepareContentFragment();

    /**
     * The default submit button; a null validation type leaves it shown and enabled.
     */
    protected SubmitFragment<?> prepareSubmitFragment(Context context) {
        return designFactory.createDefaultSubmitFragment(getSubmitTextForQuestion(context), getHideFooterForSurvey(), null);
    }

    protected abstract SurveyAnswerAction resolveAnswerAction(SurveyAnswer submitAnswer, List<SurveyAnswer> contentAnswer);

    /**
     * The survey's submit text, or the default label when it has none (null without a context).
     */
    @Nullable
    protected String getSubmitTextForQuestion(@Nullable Context context) {
        String submitText = displayEngine.getSubmitText();
        // Blank text such as "  " counts as missing; with a null context the survey's text is
        // returned as it is, even when blank or null.
        if ((submitText == null || submitText.trim().isEmpty()) && context != null) {
            return context.getString(R.string.talsano_micro_submit);
        }
        return submitText;
    }

    protected boolean getHideFooterForSurvey() {
        return displayEngine.shouldHideFooter();
    }

    /**
     * Replaces the activity's screen with this point's. commitNow, so that a screen restored after
     * recreation is replaced before its views are created.
     */
    public void attachToActivity(@NonNull SurveyActivity activity) {
        SurveyPointFragment<?> fragment = designFactory.createSurveyPointFragment();
        // The displayer is handed over before the commit, so the point fragment already has it
        // when its views are created.
        fragment.attachDisplayer(this);
        activity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.activity_survey_fragment_container, fragment)
                .commitNow();
    }

    public void attachContentFragment(@NonNull Fragment parent, @IdRes int containerId) {
        ContentFragment<?> fragment = prepareContentFragment();
        // Listeners and scheme are set before commitNow, which runs the transaction at once and
        // may create the child's views, whose onViewCreated applies the stored scheme.
        fragment.submitListener = this;
        fragment.contentListener = this;
        fragment.attachColorScheme(displayEngine.getColorScheme());
        contentFragment = fragment;
        parent.getChildFragmentManager()
                .beginTransaction()
                .replace(containerId, fragment)
                .commitNow();
    }

    public void attachSubmitFragment(@NonNull Fragment parent, @IdRes int containerId) {
        SubmitFragment<?> fragment = prepareSubmitFragment(parent.getContext());
        fragment.submitListener = this;
        fragment.attachColorScheme(displayEngine.getColorScheme());
        submitFragment = fragment;
        parent.getChildFragmentManager()
                .beginTransaction()
                .replace(containerId, fragment)
                .commitNow();
        // Sent after the commit, so it reaches bound views directly or waits in the fragment for
        // onViewCreated; for example, a configuration with isSubmitInitiallyEnabled false gives
        // the submit fragment a false state until the content fragment reports true.
        fragment.updateValidationState(getDisplayConfiguration().isSubmitInitiallyEnabled());
    }

    /**
     * Opens the "powered by" page in a browser.
     */
    public void onFooterClick(@Nullable Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(displayEngine.getPoweredByUrl()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No browser installed: the tap does nothing.
        }
    }

    @Override
    public void onSubmit(@Nullable SurveyAnswer answer) {
        // validateAnswer is true by default, so only content fragments that override it can block
        // a submit; the submit fragment's answer, possibly null, goes to resolveAnswerAction
        // together with the content fragment's answers.
        if (contentFragment == null || !contentFragment.validateAnswer()) {
            return;
        }
        displayEngine.onAnswer(resolveAnswerAction(answer, contentFragment.getAnswer()));
    }

    @Override
    public void notifyContentInitialValidationStateUpdate(boolean isSuccess) {
        if (submitFragment != null) {
            submitFragment.updateValidationState(isSuccess);
        }
    }
}
