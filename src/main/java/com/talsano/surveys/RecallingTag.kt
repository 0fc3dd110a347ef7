package com.talsano.surveys

/**
 * Recall tags in titles and introductions, applied in this order. Group 1 is the attribute, group
 * 2 the optional fallback after '|', e.g. {visitor.first_name|there} or {answer.123|-}.
 */
internal enum class RecallingTag(val regex: Regex) {
    VISITOR(Regex("""\{visitor\.([^|}]+)(?:\|([^}]*))?\}""")),
    ANSWER(Regex("""\{answer\.([^|}]+)(?:\|([^}]*))?\}""")),
}
