package com.talsano.surveys.presentation.base;

import androidx.annotation.Nullable;

import com.talsano.surveys.infrastructure.network.SurveyAnswer;

/**
 * Receives a submit from a content or submit fragment. A null answer means the answer is read from
 * the content fragment.
 */
public interface SubmitListener {
    void onSubmit(@Nullable SurveyAnswer answer);
}
