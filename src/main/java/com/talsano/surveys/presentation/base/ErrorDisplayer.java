package com.talsano.surveys.presentation.base;

/**
 * Shows an error message to the user. Talsano and SurveyActivity hold one; nothing calls it yet.
 */
public interface ErrorDisplayer {
}
