/*
 * Common shape that every audience filter shares: an exclude flag, a filter type and a list of
 * values.
 */
package com.talsano.surveys.entities.survey.audience

sealed class AudienceFilter {
    abstract val exclude: Boolean
    abstract val type: AudienceFilterType
    /**
     * Star-projected so that each subclass can override it with a list of its own element type.
     */
    abstract val values: List<*>
}
