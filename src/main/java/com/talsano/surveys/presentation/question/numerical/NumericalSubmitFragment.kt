/*
 * Generic base for numerical question submit fragments, limited to themes that are a ColorScheme
 * subtype.
 */
package com.talsano.surveys.presentation.question.numerical

import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.presentation.base.SubmitFragment

internal abstract class NumericalSubmitFragment<T> : SubmitFragment<T>() where T : ColorScheme
