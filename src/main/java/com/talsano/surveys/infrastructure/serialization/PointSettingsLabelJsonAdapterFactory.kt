package com.talsano.surveys.infrastructure.serialization

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.talsano.surveys.entities.survey.questions.cta.SurveyCtaSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import java.lang.reflect.Type

/**
 * The settings class of a question or CTA point follows the point's answer_type. This copies that
 * answer_type into the settings object, where the polymorphic settings adapter reads it as label.
 */
internal class PointSettingsLabelJsonAdapterFactory : JsonAdapter.Factory {

    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        val rawType = Types.getRawType(type)
        if (rawType != SurveyQuestionSurveyPoint::class.java && rawType != SurveyCtaSurveyPoint::class.java) {
            return null
        }
        val delegate = moshi.nextAdapter<Any>(this, type, annotations)
        return object : JsonAdapter<Any>() {
            override fun fromJson(reader: JsonReader): Any? {
                val point = reader.readJsonValue()
                val settings = (point as? Map<*, *>)?.get(SETTINGS) as? Map<*, *>
                    ?: return delegate.fromJsonValue(point)
                return delegate.fromJsonValue(
                    point + (SETTINGS to settings + (ANSWER_TYPE to point[ANSWER_TYPE]))
                )
            }

            // The settings adapter writes the label itself.
            override fun toJson(writer: JsonWriter, value: Any?) = delegate.toJson(writer, value)
        }
    }

    companion object {
        const val ANSWER_TYPE = "answer_type"
        private const val SETTINGS = "settings"
    }
}
