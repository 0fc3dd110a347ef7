/*
 * Supplies the micro-theme smiley-scale submit fragment, whose color-scheme hook ignores the given
 * scheme, so nothing is recolored.
 */
package com.talsano.surveys.presentation.question.smileyscale.micro

import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.presentation.question.smileyscale.SmileyScaleSubmitFragment

internal class MicroEmptySmileyScaleSubmitFragment : SmileyScaleSubmitFragment<MicroColorScheme>() {

    override fun applyColorScheme(colorScheme: MicroColorScheme?) {
        // Do nothing
    }
}
