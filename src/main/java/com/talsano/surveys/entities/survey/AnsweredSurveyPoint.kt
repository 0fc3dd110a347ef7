package com.talsano.surveys.entities.survey

import com.squareup.moshi.Json
import com.talsano.surveys.IntegrationPayload
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.infrastructure.network.VisitData
import com.talsano.surveys.infrastructure.network.VisitorData

/**
 * An answer waiting to be sent. It is stored as JSON, and equality holds after a round trip so it
 * can be removed from the pending set once sent.
 */
data class AnsweredSurveyPoint(
    @Json(name = "survey_id") val surveyId: String,
    @Json(name = "response_uuid") val responseUuid: String?,
    @Json(name = "survey_point_id") val surveyPointId: Long?,
    @Json(name = "visitor") val visitorData: VisitorData,
    @Json(name = "visit") val visitData: VisitData,
    @Json(name = "responses") val responses: List<SurveyAnswer>,
    @Json(name = "integrations_payload") val integrationsPayload: Map<String, IntegrationPayload> = emptyMap()
)
