/*
 * Common base for CSAT question content fragments, generic over the color scheme they apply.
 */
package com.talsano.surveys.presentation.question.csat

import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.presentation.base.ContentFragment

internal abstract class CsatContentFragment<T : ColorScheme> : ContentFragment<T>()
