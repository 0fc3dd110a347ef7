package com.talsano.surveys.entities.models

/**
 * How the submit button shows while the answer is not yet valid.
 */
enum class SubmitValidationType {
    HIDDEN,
    DISABLED
}
