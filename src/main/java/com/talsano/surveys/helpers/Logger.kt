/*
 * Logging contract for plain, debug and exception messages.
 */
package com.talsano.surveys.helpers

interface Logger {

    fun log(message: String)

    fun debug(message: String)

    fun logException(t: Throwable)
}
