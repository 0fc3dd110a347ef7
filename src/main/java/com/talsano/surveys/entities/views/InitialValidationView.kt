/*
 * A view given a predicate on T, then asked whether it initially passes.
 */
package com.talsano.surveys.entities.views

interface InitialValidationView<T> {

    fun bindInitialValidation(validator: (T) -> Boolean)

    fun isInitiallyValid(): Boolean
}
