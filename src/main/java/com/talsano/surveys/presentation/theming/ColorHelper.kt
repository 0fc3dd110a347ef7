/*
 * Colour helpers for theming: one rebuilds a colour with a new alpha from a 0 to 1 opacity, the
 * other picks black or white to contrast with a colour by its weighted brightness.
 */
package com.talsano.surveys.presentation.theming

import android.graphics.Color

import androidx.annotation.ColorInt
import androidx.annotation.FloatRange

import kotlin.math.roundToInt

internal object ColorHelper {
    private const val redBrightness = 299
    private const val greenBrightness = 587
    private const val blueBrightness = 114
    private const val contrastThreshold = 130.0

    fun getArgbValue(@ColorInt fromColor: Int, @FloatRange(from = 0.0, to = 1.0) opacity: Float): Int {
        val red = Color.red(fromColor)
        val green = Color.green(fromColor)
        val blue = Color.blue(fromColor)
        // The source alpha is dropped; opacity 0.5 gives 127.5, which rounds to alpha 128.
        return Color.argb((opacity * 255).roundToInt(), red, green, blue)
    }

    // Weighted perceived brightness: black on bright colors, white on dark ones.
    @ColorInt
    fun getContrastColor(@ColorInt forColor: Int): Int {
        val redColorBrightness = Color.red(forColor) * redBrightness
        val greenColorBrightness = Color.green(forColor) * greenBrightness
        val blueColorBrightness = Color.blue(forColor) * blueBrightness

        // The weights total 1000, so this is a 0 to 255 value: pure red gives 76245 / 1000 = 76.2,
        // so white; pure white gives 255, so black.
        val brightness = (redColorBrightness + greenColorBrightness + blueColorBrightness).toDouble() / 1000
        // A brightness of exactly 130 is not above the threshold and gives white.
        return if (brightness > contrastThreshold) {
            Color.BLACK
        } else {
            Color.WHITE
        }
    }
}
