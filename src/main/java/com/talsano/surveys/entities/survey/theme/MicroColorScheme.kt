/*
 * Packed ARGB colour ints for drawing a survey screen in the micro theme.
 */
package com.talsano.surveys.entities.survey.theme

import androidx.annotation.ColorInt

data class MicroColorScheme(
    @ColorInt val answer: Int,
    @ColorInt val question: Int,
    @ColorInt val background: Int,
    @ColorInt val button: Int
) : ColorScheme
