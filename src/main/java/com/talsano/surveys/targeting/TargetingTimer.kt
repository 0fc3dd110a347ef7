/*
 * Arms timed callbacks for screen conditions. setScreenConditions swaps in a new condition set
 * after cancelling the old tasks. schedule then takes the active screens and, for each condition
 * whose screen is open with time still left, queues a one-shot task on the shared Timer that calls
 * onTimerElapsed. The public methods are synchronized, so swapping and rescheduling never
 * interleave.
 */
package com.talsano.surveys.targeting

import com.talsano.surveys.utils.TimestampProvider
import java.util.Collections
import java.util.Timer
import java.util.TimerTask

internal class TargetingTimer(
    private val timer: Timer,
    private val timestampProvider: TimestampProvider
) {
    private var screenTimers: Set<ScreenTimer> = Collections.synchronizedSet(hashSetOf())

    @Synchronized
    fun setScreenConditions(screenTimers: Set<ScreenTimer>) {
        this.screenTimers.forEach { it.cancelTask() }
        this.screenTimers = screenTimers
    }

    @Synchronized
    fun clear() {
        screenTimers.forEach { it.cancelTask() }
        screenTimers = emptySet()
    }

    @Synchronized
    fun schedule(currentScreens: Set<ActiveScreen>, onTimerElapsed: () -> Unit) {
        screenTimers.forEach { condition ->
            updateCondition(condition, currentScreens, onTimerElapsed)
        }
    }

    private fun updateCondition(
        condition: ScreenTimer,
        currentScreens: Set<ActiveScreen>,
        onTimerElapsed: () -> Unit,
    ) {
        // Cancels first, so calling schedule again rearms the condition instead of adding a second
        // task.
        condition.cancelTask()

        // Creating copy of the set to avoid ConcurrentModificationException
        val threadSafeScreens = HashSet(currentScreens)

        val shouldBeTriggered = threadSafeScreens.any { it.screenName == condition.screenName }

        // Resetting when the screen is not open makes a later visit start its count afresh.
        if (!shouldBeTriggered) {
            condition.resetFirstEntryTimestamp()
            return
        }

        // A zero delay never gets a task here.
        if (condition.screenDelayInMillis == 0L) {
            return
        }

        val currentTs = timestampProvider.currentTimeMillis()
        // Remaining time is measured before the entry time is updated, using the same timestamp.
        val estimatedDelayInMs = condition.calculateRemainingTime(currentTs)
        condition.updateEntryTimeIfShould(currentTs)
        if (estimatedDelayInMs <= 0) {
            return
        }

        val task = object : TimerTask() {
            override fun run() {
                onTimerElapsed()
            }
        }
        condition.timerTask = task
        // onTimerElapsed runs on the Timer's own thread, outside this object's lock.
        timer.schedule(condition.timerTask, estimatedDelayInMs)
    }
}
