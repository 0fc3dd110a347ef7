package com.talsano.surveys.presentation.base;

/**
 * Receives validity changes of a content fragment's answer.
 */
public interface ContentListener {
    void notifyContentInitialValidationStateUpdate(boolean isSuccess);
}
