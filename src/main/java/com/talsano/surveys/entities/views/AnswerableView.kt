/*
 * A view that reports the answer its user gave, as a string.
 */
package com.talsano.surveys.entities.views

interface AnswerableView {

    fun getAnswer(): String
}
