package com.talsano.surveys.entities.views

interface ValidationView<T> {

    fun bindValidation(errorText: String?, validator: (T) -> Boolean)

    /**
     * Checks the current value and shows the error text when it fails.
     */
    fun validate(): Boolean

    /**
     * Checks the current value without showing anything.
     */
    fun isValid(): Boolean
}
