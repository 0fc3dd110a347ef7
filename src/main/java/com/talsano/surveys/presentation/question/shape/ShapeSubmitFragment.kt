/*
 * A typed base for shape-question submit fragments, bound to a color scheme.
 */
package com.talsano.surveys.presentation.question.shape

import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.presentation.base.SubmitFragment

abstract class ShapeSubmitFragment<T : ColorScheme> : SubmitFragment<T>()
