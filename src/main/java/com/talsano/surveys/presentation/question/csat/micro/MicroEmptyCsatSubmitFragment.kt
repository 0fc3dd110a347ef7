/*
 * Supplies a submit fragment for micro-themed CSAT questions that ignores its color scheme and
 * adds nothing of its own.
 */
package com.talsano.surveys.presentation.question.csat.micro

import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.presentation.question.csat.CsatSubmitFragment

internal class MicroEmptyCsatSubmitFragment : CsatSubmitFragment<MicroColorScheme>() {
    override fun applyColorScheme(colorScheme: MicroColorScheme?) {}
}
