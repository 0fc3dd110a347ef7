package com.talsano.surveys.utils.extensions

import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.text.HtmlCompat

/**
 * Renders the text as HTML; null or blank text hides the view.
 */
internal fun TextView.setHtmlTextOrHide(text: String?) {
    if (text.isNullOrBlank()) {
        visibility = View.GONE
        return
    }
    visibility = View.VISIBLE
    setText(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_COMPACT))
}

/**
 * Colours both the text and the links inside it.
 */
internal fun TextView.setHtmlTextColor(@ColorInt color: Int) {
    setTextColor(color)
    setLinkTextColor(color)
}
