/*
 * Abstract base for smiley-scale content fragments, parameterized by an optional color scheme
 * type.
 */
package com.talsano.surveys.presentation.question.smileyscale

import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.presentation.base.ContentFragment

abstract class SmileyScaleContentFragment<T : ColorScheme?> : ContentFragment<T>()
