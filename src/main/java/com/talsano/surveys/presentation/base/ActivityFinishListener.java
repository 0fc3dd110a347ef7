package com.talsano.surveys.presentation.base;

/**
 * Implemented by the survey activity; the display engine calls it when the survey ends or closes.
 */
public interface ActivityFinishListener {
    void finishActivity();
}
