/*
 * Base type that design factories return for NPS content fragments, over any nullable color
 * scheme.
 */
package com.talsano.surveys.presentation.nps

import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.presentation.base.ContentFragment

abstract class NpsContentFragment<T : ColorScheme?> : ContentFragment<T>()
