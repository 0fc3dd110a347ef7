/*
 * Common base for CSAT question submit fragments, generic over the color scheme they apply.
 */
package com.talsano.surveys.presentation.question.csat

import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.presentation.base.SubmitFragment

internal abstract class CsatSubmitFragment<T : ColorScheme> : SubmitFragment<T>()
