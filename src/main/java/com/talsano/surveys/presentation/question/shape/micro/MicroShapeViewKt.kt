package com.talsano.surveys.presentation.question.shape.micro

/**
 * More answers than this switch a portrait layout to a vertical list.
 */
internal const val HORIZONTAL_ITEM_COUNT_THRESHOLD = 5
