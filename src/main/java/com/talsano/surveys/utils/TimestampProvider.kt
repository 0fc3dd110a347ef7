package com.talsano.surveys.utils

/**
 * The clock in milliseconds, injected so targeting can be tested with a fixed time.
 */
fun interface TimestampProvider {
    fun currentTimeMillis(): Long
}
