package com.talsano.surveys.infrastructure.serialization

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.talsano.surveys.IntegrationPayload

/**
 * Strings, booleans, Ints and Doubles are written as plain JSON values. Longs, Floats, Shorts and
 * Bytes are written as {"type": "long", "value": 5} and the like, because a payload of 5L must
 * not read back as 5.
 */
internal class IntegrationPayloadJsonAdapter : JsonAdapter<IntegrationPayload>() {

    override fun fromJson(reader: JsonReader): IntegrationPayload? =
        when (reader.peek()) {
            JsonReader.Token.NULL -> reader.nextNull()
            JsonReader.Token.STRING -> IntegrationPayload(reader.nextString())
            JsonReader.Token.BOOLEAN -> IntegrationPayload(reader.nextBoolean())
            JsonReader.Token.NUMBER -> IntegrationPayload(parsePlainNumber(reader.nextString()))
            JsonReader.Token.BEGIN_OBJECT -> IntegrationPayload(readTypedNumber(reader))
            else -> throw JsonDataException("Unexpected integration payload at ${reader.path}")
        }

    override fun toJson(writer: JsonWriter, value: IntegrationPayload?) {
        when (val payload = value?.value) {
            null -> writer.nullValue()
            is String -> writer.value(payload)
            is Boolean -> writer.value(payload)
            is Int, is Double -> writer.value(payload)
            is Long, is Float, is Short, is Byte -> {
                writer.beginObject()
                writer.name(TYPE).value(payload.javaClass.simpleName.lowercase())
                writer.name(VALUE).value(payload)
                writer.endObject()
            }
            // Any other Number goes as a plain number and reads back as Int, Long or Double.
            is Number -> writer.value(payload)
            else -> throw JsonDataException("Unexpected integration payload $payload")
        }
    }

    // "5" gives an Int, "5.0" a Double; integers beyond Int give a Long.
    private fun parsePlainNumber(number: String): Number =
        if (number.any { it == '.' || it == 'e' || it == 'E' }) {
            number.toDouble()
        } else {
            number.toIntOrNull() ?: number.toLongOrNull() ?: number.toDouble()
        }

    private fun readTypedNumber(reader: JsonReader): Number {
        var type: String? = null
        var number: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                TYPE -> type = reader.nextString()
                VALUE -> number = reader.nextString()
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        val value = number ?: throw JsonDataException("Missing integration payload value at ${reader.path}")
        return when (type) {
            "long" -> value.toLong()
            "float" -> value.toFloat()
            "short" -> value.toShort()
            "byte" -> value.toByte()
            else -> throw JsonDataException("Unknown integration payload type $type at ${reader.path}")
        }
    }

    private companion object {
        const val TYPE = "type"
        const val VALUE = "value"
    }
}
