/*
 * Base class for form content fragments over a colour scheme, letting subclasses pick Android
 * input types per field type string; any type not listed, such as an unknown one, gets plain text
 * input.
 */
package com.talsano.surveys.presentation.form

import android.text.InputType
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.presentation.base.ContentFragment

internal abstract class FormFragment<T : ColorScheme> : ContentFragment<T>() {

    // Maps a form field type to the input type of its text field.
    protected fun getInputType(fieldType: String): Int = when (fieldType) {
        "email" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        "first_name", "last_name" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
        "phone" -> InputType.TYPE_CLASS_PHONE
        "website" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
        else -> InputType.TYPE_CLASS_TEXT
    }
}
