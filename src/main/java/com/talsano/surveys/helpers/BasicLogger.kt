package com.talsano.surveys.helpers

import android.util.Log

private const val TAG = "Talsano"

/**
 * Writes to logcat only when enabled; the flag is fixed at construction.
 */
class BasicLogger(private val enabled: Boolean) : Logger {

    override fun log(message: String) {
        if (enabled) Log.i(TAG, message)
    }

    override fun debug(message: String) {
        if (enabled) Log.d(TAG, message)
    }

    override fun logException(t: Throwable) {
        if (enabled) Log.e(TAG, t.message, t)
    }
}
