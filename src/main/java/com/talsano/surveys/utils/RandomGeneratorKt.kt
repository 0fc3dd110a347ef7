@file:JvmName("RandomGeneratorKt")

package com.talsano.surveys.utils

/**
 * This matches the exclusive upper bound of randomPercent.
 */
private const val PERCENT_MAX: Double = 100.0
