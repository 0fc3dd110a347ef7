package com.talsano.surveys.presentation.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talsano.surveys.entities.survey.theme.ColorScheme;
import com.talsano.surveys.infrastructure.network.SurveyAnswer;

import java.util.List;

/**
 * A point's answer area. It reports a tap-to-submit answer through submitListener, or changes of
 * its answer's validity through contentListener. The displayer sets both and the colour scheme
 * before the fragment is added.
 */
public abstract class ContentFragment<T extends ColorScheme> extends Fragment {

    protected SubmitListener submitListener;

    @Nullable
    protected ContentListener contentListener;

    private T colorScheme;

    public abstract void applyColorScheme(T colorScheme);

    protected void findViews(View view) {
    }

    protected void bindData(Bundle savedInstanceState) {
    }

    /**
     * Answers read when the submit fragment submits without an answer of its own.
     */
    @Nullable
    public List<SurveyAnswer> getAnswer() {
        return null;
    }

    public boolean validateAnswer() {
        return true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindData may read what applyColorScheme stored, so the order matters.
        findViews(view);
        applyColorScheme(colorScheme);
        bindData(savedInstanceState);
    }

    @SuppressWarnings("unchecked")
    void attachColorScheme(ColorScheme colorScheme) {
        this.colorScheme = (T) colorScheme;
    }
}
