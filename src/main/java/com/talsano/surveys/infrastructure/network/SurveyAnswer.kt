package com.talsano.surveys.infrastructure.network

import com.squareup.moshi.Json

/**
 * One answer value of a point, filled in by its screen. Which fields are set depends on the point
 * type: an option id, a form field id with its content, a text, a CTA click.
 */
data class SurveyAnswer(
    @Json(name = "content") var content: String? = null,
    @Json(name = "answer") var answer: String? = null,
    @Json(name = "answer_id") var answerId: Long? = null,
    @Json(name = "question_answer_id") var questionAnswerId: Long? = null,
    @Json(name = "completion_rate") var completionRate: Double? = null,
    @Json(name = "finished") var finished: Boolean? = null,
    @Json(name = "cta_success") var ctaSuccess: Boolean? = null,
    @Json(name = "answer_type") var answerType: String? = null
)
