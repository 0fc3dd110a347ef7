/*
 * Condition toggle holding distinct screen names and the delay from a screen condition.
 */
package com.talsano.surveys.targeting.toggles

data class ScreenConditionToggle(
    val screens: Set<String>,
    val delayInSeconds: Int
) : ConditionToggle
