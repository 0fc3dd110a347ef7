package com.talsano.surveys.targeting

/**
 * Converts screen delays from seconds to milliseconds.
 */
internal const val MILLIS_IN_SECOND = 1000

/**
 * Platform filter value that matches this device.
 */
internal const val ANDROID_PLATFORM = "android"
