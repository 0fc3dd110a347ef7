/*
 * Lists the audience filter kinds, with the Moshi names used in JSON, and offers a lookup by
 * constant name that ignores case.
 */
package com.talsano.surveys.entities.survey.audience

import com.squareup.moshi.Json
import java.util.Locale

enum class AudienceFilterType {
    @Json(name = "locale")
    LOCALE,
    @Json(name = "known_user")
    KNOWN_USER,
    @Json(name = "platform")
    PLATFORM,
    @Json(name = "user_attributes")
    USER_ATTRIBUTES,
    @Json(name = "screen_orientation")
    SCREEN_ORIENTATION;

    companion object {
        fun fromString(typeString: String): AudienceFilterType? {
            // Compares against the constant name, not the @Json name, with both sides lowercased
            // under Locale.US so the device locale cannot change the result; "known_user" and
            // "KNOWN_USER" both give KNOWN_USER, and an unknown string gives null.
            return values().firstOrNull { it.name.toLowerCase(Locale.US) == typeString.toLowerCase(Locale.US) }
        }
    }
}
