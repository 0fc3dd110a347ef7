package com.talsano.surveys.utils

/**
 * This matches the exclusive upper bound of randomPercent.
 */
private const val PERCENT_MAX: Double = 100.0

/**
 * Returns a pseudo-random percent value in range [0.0, 100.0).
 */
interface RandomGenerator {
    /**
     * The result may be 0.0 but must never reach 100.0.
     */
    fun randomPercent(): Double
}
