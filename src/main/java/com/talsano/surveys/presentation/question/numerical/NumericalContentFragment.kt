/*
 * Generic base for numerical question content fragments, limited to themes that are a ColorScheme
 * subtype.
 */
package com.talsano.surveys.presentation.question.numerical

import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.presentation.base.ContentFragment

internal abstract class NumericalContentFragment<T> : ContentFragment<T>() where T : ColorScheme
