/*
 * Tracks a countdown for one screen. The first entry time is recorded only once, and the remaining
 * delay is measured from that time. Zero marks "not yet entered", so resetting the timestamp
 * brings back the full delay. An optional TimerTask can be cancelled. Equality and hashing use
 * only the name and the delay, so two timers with different tasks or entry times count as equal.
 */
package com.talsano.surveys.targeting

import java.util.TimerTask

class ScreenTimer(
    val screenName: String,
    val screenDelayInMillis: Long,
    var timerTask: TimerTask? = null
) {
    var entryTimestampMs: Long = 0L
        private set

    fun calculateRemainingTime(currentTs: Long): Long {
        return if (entryTimestampMs == 0L) {
            screenDelayInMillis
        } else {
            // Example: a delay of 5000 with entry at 1000 and now at 3500 gives 2500; after the
            // delay has passed, the result is negative.
            screenDelayInMillis - (currentTs - entryTimestampMs)
        }
    }

    fun updateEntryTimeIfShould(currentTs: Long) {
        if (entryTimestampMs == 0L) {
            entryTimestampMs = currentTs
        }
    }

    fun resetFirstEntryTimestamp() {
        entryTimestampMs = 0L
    }

    fun cancelTask() {
        timerTask?.cancel()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (javaClass != other?.javaClass) {
            return false
        }

        other as ScreenTimer
        if (screenName != other.screenName) {
            return false
        }
        if (screenDelayInMillis != other.screenDelayInMillis) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        var result = screenName.hashCode()
        result = 31 * result + screenDelayInMillis.hashCode()
        return result
    }
}
