/*
 * Base fragment type for multiple-choice question content, generic over an optional color scheme.
 */
package com.talsano.surveys.presentation.question.multiple

import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.presentation.base.ContentFragment

abstract class QuestionMultipleFragment<T : ColorScheme?> : ContentFragment<T>()
