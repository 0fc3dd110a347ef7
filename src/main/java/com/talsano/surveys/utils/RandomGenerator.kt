package com.talsano.surveys.utils

/**
 * Returns a pseudo-random percent value in range [0.0, 100.0).
 */
interface RandomGenerator {
    /**
     * The result may be 0.0 but must never reach 100.0.
     */
    fun randomPercent(): Double
}
