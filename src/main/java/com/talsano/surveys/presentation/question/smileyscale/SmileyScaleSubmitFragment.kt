/*
 * Abstract base for smiley-scale submit fragments, parameterized by an optional color scheme type.
 */
package com.talsano.surveys.presentation.question.smileyscale

import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.presentation.base.SubmitFragment

abstract class SmileyScaleSubmitFragment<T : ColorScheme?> : SubmitFragment<T>()
