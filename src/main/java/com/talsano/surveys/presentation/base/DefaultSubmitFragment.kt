/*
 * Abstract SubmitFragment over a ColorScheme type that adds no members.
 */
package com.talsano.surveys.presentation.base

import com.talsano.surveys.entities.survey.theme.ColorScheme

abstract class DefaultSubmitFragment<T: ColorScheme> : SubmitFragment<T>()
