/*
 * Base for date content fragments of each color scheme, sharing the year-month-day pattern that
 * subclasses use to format answers.
 */
package com.talsano.surveys.presentation.question.date

import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.presentation.base.ContentFragment

abstract class QuestionDateFragment<T : ColorScheme> : ContentFragment<T>() {
    companion object {
        @JvmStatic
        protected val apiDateFormat = "yyyy-MM-dd"
    }
}
