/*
 * Converts between Date values and ISO 8601 strings with numeric zone offsets. SimpleDateFormat's
 * Z pattern reads and writes offsets without a colon, so the offset is rewritten in both
 * directions. Parsing tries a pattern with milliseconds first and falls back to one without, and
 * parse failures become null instead of exceptions.
 */
package com.talsano.surveys.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

private const val RFC_822_PATTERN_WITH_MILLIS: String = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
private const val RFC_822_PATTERN_NO_MILLIS: String = "yyyy-MM-dd'T'HH:mm:ssZ"
private const val ISO_TIMEZONE_SUFFIX: Int = 3
private const val RFC_TIMEZONE_SUFFIX: Int = 2
private const val DATE_ONLY_ISO_PATTERN = "yyyy-MM-dd"

// Formats the date as ISO 8601, with a colon inserted into the zone offset
internal fun Date.toIsoString(timeZone: TimeZone = TimeZone.getDefault()): String =
    SimpleDateFormat(RFC_822_PATTERN_NO_MILLIS, Locale.US).apply {
        this.timeZone = timeZone
    }.format(this).let { date ->
        date.dropLast(RFC_TIMEZONE_SUFFIX) + ":" + date.takeLast(RFC_TIMEZONE_SUFFIX)
    }

internal object DateUtils {
    @JvmStatic
    fun differenceBetweenDates(oldDate: Date, newDate: Date, timeUnit: TimeUnit): Long {
        // The result is negative when newDate is before oldDate, and convert truncates toward
        // zero, so 59 seconds becomes 0 minutes.
        val diffInMillis = newDate.time - oldDate.time
        return timeUnit.convert(diffInMillis, TimeUnit.MILLISECONDS)
    }

    // The Z suffix is replaced with +00:00 and the colon of the zone offset is dropped,
    // so that the value can be parsed with an RFC 822 zone pattern
    internal fun fromIsoStringToMillis(dateTimeIso: String): Long? {
        val inputNormalized = dateTimeIso.replace("Z", "+00:00")
        // A trailing Z first becomes +00:00, then dropping three characters and appending the last
        // two gives +0000; +05:30 likewise becomes +0530.
        val rfcDate = inputNormalized.dropLast(ISO_TIMEZONE_SUFFIX) +
                inputNormalized.takeLast(RFC_TIMEZONE_SUFFIX)

        // First, try to parse with milliseconds
        val rfc822FormatWithMillis = SimpleDateFormat(RFC_822_PATTERN_WITH_MILLIS, Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }

        val millisWithMillis = tryParseToMillis(rfc822FormatWithMillis, rfcDate)
        if (millisWithMillis != null) {
            return millisWithMillis
        }

        // If parsing with milliseconds fails, try without milliseconds
        val rfc822FormatNoMillis = SimpleDateFormat(RFC_822_PATTERN_NO_MILLIS, Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }

        return tryParseToMillis(rfc822FormatNoMillis, rfcDate)
    }

    private fun tryParseToMillis(format: SimpleDateFormat, input: String): Long? {
        return try {
            // parse(String) may stop before the end of the input and ignore the text after what it
            // matched.
            format.parse(input)?.time
        } catch (e: ParseException) {
            null
        }
    }

    internal fun isZonedDateTimeIsoString(value: String): Boolean {
        return fromIsoStringToMillis(value) != null
    }

    internal fun getDateOnlyPart(inputDate: String): String? {
        return try {
            val formatter = SimpleDateFormat(DATE_ONLY_ISO_PATTERN, Locale.US).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }
            // Formatting the parsed value again keeps only yyyy-MM-dd and drops any trailing time
            // part; input that can't be parsed yields null.
            formatter.parse(inputDate)?.let {
                formatter.format(it)
            }
        } catch (e: ParseException) {
            null
        }
    }
}
