/*
 * Base type that design factories return for NPS submit fragments, over any nullable color scheme.
 */
package com.talsano.surveys.presentation.nps

import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.presentation.base.SubmitFragment

abstract class NpsSubmitFragment<T : ColorScheme?> : SubmitFragment<T>()
