/*
 * Turns user traits, attribute and presentation-time maps, answered points and the workspace into
 * JSON and back. It uses adapters built once from the given Moshi and reused on every call. The
 * map and set readers fall back to empty collections when the text is the JSON literal null, while
 * the workspace reader refuses it.
 */
package com.talsano.surveys.infrastructure.serialization

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.talsano.surveys.entities.survey.AnsweredSurveyPoint
import com.talsano.surveys.infrastructure.network.NetworkWorkspace
import com.talsano.surveys.traits.UserTrait
import java.io.IOException
import java.util.Date
import org.json.JSONException

class MoshiTalsanoSerializer(moshi: Moshi) : TalsanoSerializer {

    private val traitsAdapter: JsonAdapter<List<UserTrait>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, UserTrait::class.java))

    /**
     * Values may read back as null, for example {"plan": null} gives a null entry.
     */
    private val attributesAdapter: JsonAdapter<Map<String, String?>> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, String::class.java))

    /**
     * Dates go through whatever Date adapter the given Moshi holds.
     */
    private val presentationTimesAdapter: JsonAdapter<Map<String, Date?>> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Date::class.java))

    /**
     * Moshi reads a Set into a LinkedHashSet, keeping JSON order, and equal points collapse into
     * one.
     */
    private val answeredPointsAdapter: JsonAdapter<Set<AnsweredSurveyPoint>> =
        moshi.adapter(Types.newParameterizedType(Set::class.java, AnsweredSurveyPoint::class.java))

    private val answeredPointAdapter: JsonAdapter<AnsweredSurveyPoint> =
        moshi.adapter(AnsweredSurveyPoint::class.java)

    private val workspaceAdapter: JsonAdapter<NetworkWorkspace> =
        moshi.adapter(NetworkWorkspace::class.java)

    override fun serializeTraits(traits: List<UserTrait>): String = traitsAdapter.toJson(traits)

    override fun serializeAttributesMap(attributes: Map<String, String>): String =
        attributesAdapter.toJson(attributes)

    override fun serializePresentationTimesMap(presentationTimes: Map<String, Date>): String =
        presentationTimesAdapter.toJson(presentationTimes)

    // Moshi's failures are turned into the JSONException the store catches.
    @Throws(JSONException::class)
    override fun deserializeUserTraits(serialized: String?): List<UserTrait>? {
        // Null input gives null without parsing, and the JSON text null also yields null through
        // fromJson.
        if (serialized == null) return null
        return try {
            traitsAdapter.fromJson(serialized)
        } catch (e: IOException) {
            // Malformed text fails here, while a well-formed but mismatched shape fails in the
            // next catch; only the message is carried over.
            throw JSONException(e.message)
        } catch (e: JsonDataException) {
            throw JSONException(e.message)
        }
    }

    /**
     * Malformed text throws IOException, while a mismatched shape throws the unchecked
     * JsonDataException instead.
     */
    @Throws(IOException::class)
    override fun deserializeAttributesMap(serialized: String): Map<String, String?> =
        attributesAdapter.fromJson(serialized) ?: emptyMap()

    @Throws(IOException::class)
    override fun deserializePresentationTimesMap(serialized: String): Map<String, Date?> =
        presentationTimesAdapter.fromJson(serialized) ?: emptyMap()

    override fun serializeAnsweredSurveyPoints(points: Set<AnsweredSurveyPoint>): String =
        answeredPointsAdapter.toJson(points)

    @Throws(IOException::class)
    override fun deserializeAnsweredSurveyPoints(serialized: String): Set<AnsweredSurveyPoint> =
        answeredPointsAdapter.fromJson(serialized) ?: emptySet()

    /**
     * The JSON text null throws JsonDataException, so a returned workspace is never null.
     */
    @Throws(IOException::class)
    override fun deserializeWorkspace(json: String): NetworkWorkspace =
        workspaceAdapter.fromJson(json) ?: throw JsonDataException("The workspace is null")

    override fun serializeAnsweredSurveyPoint(point: AnsweredSurveyPoint): String =
        answeredPointAdapter.toJson(point)
}
