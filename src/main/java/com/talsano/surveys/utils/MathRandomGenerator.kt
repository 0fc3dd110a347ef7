/*
 * Produces random percentages in [0, 100) by scaling Math.random() by 100.
 */
package com.talsano.surveys.utils

class MathRandomGenerator : RandomGenerator {
    override fun randomPercent(): Double = Math.random() * 100.0
}
