package com.talsano.surveys.presentation.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talsano.surveys.entities.survey.theme.ColorScheme;

/**
 * A point's submit area; it calls submitListener with its own answer, or with null when the
 * content fragment holds the answer. The displayer sets the listener and the colour scheme before
 * the fragment is added.
 */
public abstract class SubmitFragment<T extends ColorScheme> extends Fragment {

    protected SubmitListener submitListener;

    private T colorScheme;

    private boolean viewBound;

    /**
     * Last validation state received before the views were bound; applied after bindData.
     */
    @Nullable
    private Boolean pendingValidationState;

    public abstract void applyColorScheme(T colorScheme);

    protected void findViews(View view) {
    }

    protected void bindData(Bundle savedInstanceState) {
    }

    public void onContentInitialValidationStateUpdate(boolean isSuccess) {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        applyColorScheme(colorScheme);
        bindData(savedInstanceState);
        viewBound = true;
        if (pendingValidationState != null) {
            onContentInitialValidationStateUpdate(pendingValidationState);
            pendingValidationState = null;
        }
    }

    @Override
    public void onDestroyView() {
        viewBound = false;
        super.onDestroyView();
    }

    @SuppressWarnings("unchecked")
    void attachColorScheme(ColorScheme colorScheme) {
        this.colorScheme = (T) colorScheme;
    }

    /**
     * Forwards the state now if the views are bound, otherwise keeps it for onViewCreated.
     */
    void updateValidationState(boolean isSuccess) {
        if (viewBound) {
            onContentInitialValidationStateUpdate(isSuccess);
        } else {
            pendingValidationState = isSuccess;
        }
    }
}
