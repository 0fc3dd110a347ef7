/*
 * Callback that reports that an answer has been selected.
 */
package com.talsano.surveys.presentation.question.single

interface QuestionAdapterListener {
    fun onAnswerSelected()
}
