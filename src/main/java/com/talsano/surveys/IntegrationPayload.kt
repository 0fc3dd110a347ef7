/*
 * Wraps one string, boolean or number for an integration; the private constructor limits values to
 * those types, and equality and hash depend only on the wrapped value.
 */
package com.talsano.surveys

class IntegrationPayload private constructor(val value: Any) {
    constructor(value: String) : this(value as Any)
    constructor(value: Boolean) : this(value as Any)
    constructor(value: Number) : this(value as Any)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as IntegrationPayload

        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }
}
