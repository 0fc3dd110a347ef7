package com.talsano.surveys.presentation.base;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Shows an error message to the user.
 */
public interface ErrorDisplayer {
    void displayError(@NonNull Context context, @NonNull String message);
}
