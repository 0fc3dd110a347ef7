/*
 * Maps the exact lowercase strings "portrait" and "landscape" to orientations; any other text,
 * including other casing, gives null.
 */
package com.talsano.surveys.targeting

enum class ScreenOrientation {
    PORTRAIT,
    LANDSCAPE;

    companion object {
        fun fromString(value: String) = when (value) {
            "portrait" -> PORTRAIT
            "landscape" -> LANDSCAPE
            else -> null
        }
    }
}
