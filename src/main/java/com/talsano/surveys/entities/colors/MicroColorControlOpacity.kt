package com.talsano.surveys.entities.colors

import androidx.annotation.FloatRange

/**
 * Alpha, in 0..1, applied to a theme colour for each kind of micro control.
 */
enum class MicroColorControlOpacity(@FloatRange(from = 0.0, to = 1.0) val opacityValue: Float) {
    AnswerBackground(0.1f),
    ButtonDisabled(0.4f),
    ButtonTextDisabled(0.6f),
    DatePickerOverlay(0.1f),
    Divider(0.2f),
    Pressed(0.2f),
    ShapeNotSelected(0.3f),
    SurveyBackgroundDim(0.5f)
}
