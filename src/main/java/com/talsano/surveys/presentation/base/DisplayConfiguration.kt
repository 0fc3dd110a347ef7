package com.talsano.surveys.presentation.base

/**
 * How a point's screen is laid out. Passed by position; only the last two flags are read.
 *
 * @param packContentAndSubmitTogether content and submit are chained and centred on a full-screen
 * survey (tap-to-submit points, whose submit fragment is empty)
 * @param isSubmitInitiallyEnabled the validation state the submit fragment starts with
 */
class DisplayConfiguration(
    hideContent: Boolean,
    showSubmitButton: Boolean,
    showContentPadding: Boolean,
    showSubmitDivider: Boolean,
    showContentLabels: Boolean,
    val packContentAndSubmitTogether: Boolean,
    val isSubmitInitiallyEnabled: Boolean,
)
