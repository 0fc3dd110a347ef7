/*
 * A micro-styled shape submit fragment with no colors to apply, so applyColorScheme deliberately
 * does nothing.
 */
package com.talsano.surveys.presentation.question.shape.micro

import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.presentation.question.shape.ShapeSubmitFragment

class MicroEmptyShapeSubmitFragment : ShapeSubmitFragment<MicroColorScheme>() {
    override fun applyColorScheme(colorScheme: MicroColorScheme?) {
        //empty
    }
}
