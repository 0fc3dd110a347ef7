/*
 * Enumerates the outcomes a SurveyCache can hold; UNKNOWN is its starting value.
 */
package com.talsano.surveys.infrastructure.storage

internal enum class SurveyChanceResult {
    SUCCESS, FAILURE, UNKNOWN
}
