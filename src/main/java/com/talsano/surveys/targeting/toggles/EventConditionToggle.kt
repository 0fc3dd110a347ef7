/*
 * Condition toggle holding the event names from an event-type condition.
 */
package com.talsano.surveys.targeting.toggles

data class EventConditionToggle(
    val eventNames: List<String>
) : ConditionToggle
