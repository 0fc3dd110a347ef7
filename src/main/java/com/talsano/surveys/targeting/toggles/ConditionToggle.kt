/*
 * Sealed marker type that groups the survey condition toggles declared in this package.
 */
package com.talsano.surveys.targeting.toggles

sealed interface ConditionToggle
