/*
 * Builds a checkbox answer with a tappable label and an error row, all inflated from one layout
 * and looked up once in init. The host calls bindValidation to supply the error text and a rule
 * over the checked state. validate() runs that rule and shows or hides the error group.
 * applyColorScheme tints the container, label and check drawable from a single answer colour.
 */
package com.talsano.surveys.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat

import com.talsano.surveys.R
import com.talsano.surveys.entities.attributes.MicroTalsanoSelectionType
import com.talsano.surveys.entities.colors.MicroColorControlOpacity
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.entities.views.ValidationView
import com.talsano.surveys.presentation.theming.ColorHelper
import com.talsano.surveys.presentation.theming.radio.MicroSelectionDrawableFactory

internal class MicroTalsanoCheckboxInput @JvmOverloads constructor(
    context: Context,
    attrsSet: AttributeSet? = null,
    defStyleAttrs: Int = 0,
) : FrameLayout(context, attrsSet, defStyleAttrs), ValidationView<Boolean> {

    private val errorGroup: Group
    private val errorTextView: TextView
    private val inputContainer: View
    private val inputCheckbox: CheckBox
    private val inputCheckboxLabel: TextView

    /**
     * Accepts every state until bindValidation replaces it, so isValid() returns true before
     * binding.
     */
    private var fieldValidator: (Boolean) -> Boolean = { true }

    init {
        val view = inflate(context, R.layout.view_micro_talsano_checkbox_input, this)
        errorGroup = view.findViewById(R.id.view_micro_talsano_checkbox_input_error_group)
        errorTextView = view.findViewById(R.id.view_micro_talsano_checkbox_input_error)
        inputContainer = view.findViewById(R.id.view_micro_talsano_checkbox_input_container)
        inputCheckbox = view.findViewById(R.id.view_micro_talsano_checkbox_input_checkbox)
        inputCheckboxLabel =
            view.findViewById(R.id.view_micro_talsano_checkbox_input_checkbox_label)

        // Validation runs only when the box becomes checked, which can hide a shown error.
        // Unchecking leaves the error group as it is until validate() is called again.
        inputCheckbox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                validate()
            }
        }
        // Flipping the checkbox here fires the listener above, so a label tap validates just like
        // a box tap.
        inputCheckboxLabel.setOnClickListener { inputCheckbox.toggle() }
    }

    fun applyColorScheme(colorScheme: MicroColorScheme) {
        val bgColor = ColorHelper.getArgbValue(
            colorScheme.answer,
            MicroColorControlOpacity.AnswerBackground.opacityValue,
        )
        // SRC_IN keeps the background's shape but replaces its colour with the answer colour at
        // the answer-background opacity.
        val blendMode = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(bgColor, BlendModeCompat.SRC_IN)
        inputContainer.background.colorFilter = blendMode

        inputCheckboxLabel.setTextColor(colorScheme.answer)
        val ripple = MicroSelectionDrawableFactory.createRipple(colorScheme)
        val drawable = MicroSelectionDrawableFactory.createDrawable(
            context,
            colorScheme,
            MicroTalsanoSelectionType.Checkbox,
        )
        inputCheckbox.background = ripple
        inputCheckbox.buttonDrawable = drawable
    }

    fun setInputLabel(label: String?) {
        inputCheckboxLabel.text = label ?: ""
    }

    override fun bindValidation(errorText: String?, validator: (Boolean) -> Boolean) {
        errorTextView.text = errorText
        fieldValidator = validator
    }

    override fun validate(): Boolean {
        val isFieldValid = isValid()
        // A null or blank error text keeps the group GONE even when the field is invalid, so a
        // rule with no message fails silently.
        val isErrorAvailable = errorTextView.text.isNotBlank()
        val isErrorPopupVisible = !isFieldValid && isErrorAvailable
        errorGroup.visibility = if (isErrorPopupVisible) VISIBLE else GONE
        return isFieldValid
    }

    override fun isValid(): Boolean {
        // isValid() leaves visibility alone, so callers can check the state without showing the
        // error; validate() is the one that updates the UI.
        return fieldValidator(inputCheckbox.isChecked)
    }
}
