package com.talsano.surveys.infrastructure.serialization

import com.talsano.surveys.entities.survey.AnsweredSurveyPoint
import com.talsano.surveys.infrastructure.network.NetworkWorkspace
import com.talsano.surveys.traits.UserTrait
import java.io.IOException
import java.util.Date
import org.json.JSONException

/**
 * JSON for what the SDK stores and what the API sends. The declared exceptions are the ones the
 * Java stores catch.
 */
interface TalsanoSerializer {

    fun serializeTraits(traits: List<UserTrait>): String

    fun serializeAttributesMap(attributes: Map<String, String>): String

    fun serializePresentationTimesMap(presentationTimes: Map<String, Date>): String

    /**
     * Null input gives null; malformed input throws JSONException.
     */
    @Throws(JSONException::class)
    fun deserializeUserTraits(serialized: String?): List<UserTrait>?

    @Throws(IOException::class)
    fun deserializeAttributesMap(serialized: String): Map<String, String?>

    @Throws(IOException::class)
    fun deserializePresentationTimesMap(serialized: String): Map<String, Date?>

    fun serializeAnsweredSurveyPoints(points: Set<AnsweredSurveyPoint>): String

    /**
     * Never null: a JSON null gives an empty set.
     */
    @Throws(IOException::class)
    fun deserializeAnsweredSurveyPoints(serialized: String): Set<AnsweredSurveyPoint>

    @Throws(IOException::class)
    fun deserializeWorkspace(json: String): NetworkWorkspace

    fun serializeAnsweredSurveyPoint(point: AnsweredSurveyPoint): String
}
