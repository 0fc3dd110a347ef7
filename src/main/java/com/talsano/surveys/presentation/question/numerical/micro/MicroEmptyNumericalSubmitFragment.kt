/*
 * Micro-design submit fragment with no submit views of its own, so applying a color scheme does
 * nothing.
 */
package com.talsano.surveys.presentation.question.numerical.micro

import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.presentation.question.numerical.NumericalSubmitFragment

internal class MicroEmptyNumericalSubmitFragment : NumericalSubmitFragment<MicroColorScheme>() {
    override fun applyColorScheme(colorScheme: MicroColorScheme) {
    }
}
