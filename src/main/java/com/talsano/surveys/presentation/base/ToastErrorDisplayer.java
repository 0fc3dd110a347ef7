package com.talsano.surveys.presentation.base;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;

/**
 * Shows errors as a long toast. Must be called on the main thread.
 */
public class ToastErrorDisplayer implements ErrorDisplayer {

    @Override
    public void displayError(@NonNull Context context, @NonNull String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
