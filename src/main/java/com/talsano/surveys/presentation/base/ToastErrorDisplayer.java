package com.talsano.surveys.presentation.base;

/**
 * The error displayer that TalsanoComponent builds: errors are shown as toasts.
 */
public class ToastErrorDisplayer implements ErrorDisplayer {
}
