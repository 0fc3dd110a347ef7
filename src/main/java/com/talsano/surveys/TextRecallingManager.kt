/*
 * Expands recall tags in survey text. Each tag kind's regex is applied in turn, and every match is
 * replaced by a stored visitor trait or a stored answer, or by the tag's fallback text when
 * nothing usable is found.
 */
package com.talsano.surveys

import com.talsano.surveys.utils.DateUtils

internal class TextRecallingManager(
    private val persistenceManager: PersistenceManager
) {

    fun replaceTags(input: String?): String? {
        // Null or blank input is returned unchanged, so a null stays null.
        if (input.isNullOrBlank()) return input

        // Tags run in enum order over the accumulated string, so text inserted for an earlier tag
        // is scanned again by later tags' regexes.
        return RecallingTag.values().fold(input) { acc, tag ->
            acc.replace(tag.regex, { replaceTag(it, tag) })
        }
    }

    private fun replaceTag(result: MatchResult, tag: RecallingTag): String {
        val fallback = (result.groups[FALLBACK_GROUP])?.value.orEmpty()
        // A match without group 2 gets an empty fallback, and a match without group 1 is replaced
        // by that fallback.
        val attribute = result.groups[ATTRIBUTE_GROUP]?.value ?: return fallback

        return when (tag) {
            RecallingTag.VISITOR -> persistenceManager.findUserTrait(attribute)?.value
                ?.takeIf { it.isNotBlank() }?.let { getFormattedTraitValue(it) } ?: fallback

            // A non-numeric attribute makes toLong throw, and runCatching turns that into the
            // fallback. Non-null answers "A" and "B" become "A, B".
            RecallingTag.ANSWER -> runCatching { persistenceManager.findAnswer(attribute.toLong()) }
                .getOrNull()
                ?.responses?.mapNotNull { it.answer }
                ?.joinToString(ANSWER_SEPARATOR).takeIf { !it.isNullOrBlank() } ?: fallback
        }
    }

    private fun getFormattedTraitValue(value: String): String =
        if (DateUtils.isZonedDateTimeIsoString(value)) DateUtils.getDateOnlyPart(value) ?: value else value

    private companion object {
        const val ATTRIBUTE_GROUP = 1

        const val FALLBACK_GROUP = 2

        const val ANSWER_SEPARATOR = ", "
    }
}
