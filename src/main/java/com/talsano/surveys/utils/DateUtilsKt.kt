@file:JvmName("DateUtilsKt")

package com.talsano.surveys.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

private const val RFC_822_PATTERN_WITH_MILLIS: String = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
private const val RFC_822_PATTERN_NO_MILLIS: String = "yyyy-MM-dd'T'HH:mm:ssZ"
private const val ISO_TIMEZONE_SUFFIX: Int = 3
private const val RFC_TIMEZONE_SUFFIX: Int = 2
private const val DATE_ONLY_ISO_PATTERN = "yyyy-MM-dd"

// Formats the date as ISO 8601, with a colon inserted into the zone offset
internal fun Date.toIsoString(timeZone: TimeZone = TimeZone.getDefault()): String =
    SimpleDateFormat(RFC_822_PATTERN_NO_MILLIS, Locale.US).apply {
        // The offset follows this zone, which is the device default unless one is passed. For
        // example, "+0100" is rewritten as "+01:00".
        this.timeZone = timeZone
    }.format(this).let { date ->
        date.dropLast(RFC_TIMEZONE_SUFFIX) + ":" + date.takeLast(RFC_TIMEZONE_SUFFIX)
    }
