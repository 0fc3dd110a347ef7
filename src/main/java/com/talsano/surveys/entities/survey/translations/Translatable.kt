/*
 * Contract for types that build a result R from an optional translation T.
 */
package com.talsano.surveys.entities.survey.translations

interface Translatable<T, R> {
    /**
     * Implementers must handle a null translation.
     */
    fun translatedWith(translation: T?): R
}
