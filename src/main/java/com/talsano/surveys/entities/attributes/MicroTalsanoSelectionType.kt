package com.talsano.surveys.entities.attributes

import androidx.annotation.DrawableRes
import com.talsano.surveys.R

/**
 * The checked-state drawable a selectable answer row uses as its button.
 */
enum class MicroTalsanoSelectionType(@DrawableRes val drawableRes: Int) {
    Checkbox(R.drawable.talsano_micro_selection_checkbox),
    Radio(R.drawable.talsano_micro_selection_radio)
}
