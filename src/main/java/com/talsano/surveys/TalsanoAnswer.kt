package com.talsano.surveys

/**
 * The answer handed to listeners: the question's answer type plus a single choice id, the set of
 * chosen ids (multiple choice) and/or a text value, each null when it does not apply.
 */
data class TalsanoAnswer(
    val answerType: String,
    val id: Long?,
    val ids: Set<Long>?,
    val value: String?,
)
