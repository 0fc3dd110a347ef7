/*
 * Survey answer text field built from an inflated layout with a label, a bordered input container,
 * an EditText and an error group. Construction reads the style attribute, sizes the container and
 * starts with a transparent border. applyColorScheme later sets the colors and a focus listener
 * that colors the border only while the field is focused. bindTextInput loads text without
 * notifying the callback, then forwards each later edit. Validators are lambdas that accept
 * everything until bound, and validate shows the error group only when the field fails and error
 * text exists.
 */
package com.talsano.surveys.widgets

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.view.isVisible
import com.talsano.surveys.R
import com.talsano.surveys.entities.attributes.MicroTalsanoTextInputStyle
import com.talsano.surveys.entities.colors.MicroColorControlOpacity
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.entities.views.AnswerableView
import com.talsano.surveys.entities.views.InitialValidationView
import com.talsano.surveys.entities.views.ValidationView
import com.talsano.surveys.presentation.theming.ColorHelper
import kotlin.math.roundToInt

class MicroTalsanoTextInput @JvmOverloads constructor(
    context: Context,
    attrsSet: AttributeSet? = null,
    defStyleAttrs: Int = 0
) : FrameLayout(context, attrsSet, defStyleAttrs), InitialValidationView<String>,
    ValidationView<String>,
    AnswerableView {

    private val inputLabelTextView: TextView
    private val errorGroup: Group
    private val errorTextView: TextView
    private val inputContainer: View
    private val inputTextView: EditText

    /**
     * Edit callback, null until bindTextInput sets it, so earlier edits are not reported.
     */
    private var afterTextChanged: ((String) -> Unit)? = null

    /**
     * Defaults accept any text, so isValid and isInitiallyValid return true until validators are
     * bound.
     */
    private var fieldValidator: (String) -> Boolean = { true }
    private var initialFieldValidator: (String) -> Boolean = { true }

    /**
     * Written only by validate and read by the focus listener, so losing focus revalidates only
     * while an error is showing, which hides the error once the text becomes valid.
     */
    private var isErrorPopupVisible = false

    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            // A null Editable is reported as an empty string.
            afterTextChanged?.invoke(s?.toString() ?: "")
        }
    }

    init {
        val rootView = inflate(context, R.layout.view_micro_talsano_text_input, this)

        inputLabelTextView = rootView.findViewById(R.id.view_micro_talsano_text_input_label)
        errorGroup = rootView.findViewById(R.id.view_micro_talsano_text_input_error_group)
        errorTextView = rootView.findViewById(R.id.view_micro_talsano_text_input_error)
        inputContainer = rootView.findViewById(R.id.view_micro_talsano_text_input_container)
        inputTextView = rootView.findViewById(R.id.view_micro_talsano_text_input)

        // Runs after all findViewById calls because setInputStyle changes inputContainer and
        // inputTextView; colorBorder runs after styleInputContainer because it filters the
        // background assigned there.
        setupAttributeSet(attrsSet)
        styleInputContainer(inputContainer)
        colorBorder(Color.TRANSPARENT)
    }

    private fun setupAttributeSet(attrsSet: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(
            attrsSet,
            R.styleable.MicroTalsanoTextInput
        )

        // Without the attribute, the COMMENT style id is used.
        val inputStyle = MicroTalsanoTextInputStyle.mapIdToStyle(
            typedArray.getInteger(
                R.styleable.MicroTalsanoTextInput_talsanoTextInputStyle,
                MicroTalsanoTextInputStyle.COMMENT.id
            )
        )

        setInputStyle(inputStyle)

        typedArray.recycle()
    }

    private fun styleInputContainer(root: View) {
        // With the BACKGROUND outline and clipping, the children are cut to the shape of the
        // border drawable.
        root.outlineProvider = ViewOutlineProvider.BACKGROUND
        root.clipToOutline = true

        val backgroundDrawable = ContextCompat.getDrawable(
            context,
            R.drawable.question_border_micro
        )
        root.background = backgroundDrawable
    }

    private fun colorBorder(@ColorInt color: Int) {
        // SRC_IN keeps the drawable's alpha shape and replaces its color, so Color.TRANSPARENT
        // hides the border and the answer color draws it.
        val colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
            color,
            BlendModeCompat.SRC_IN
        )

        inputContainer.background.setColorFilter(colorFilter)
    }

    fun applyColorScheme(colorScheme: MicroColorScheme) {
        // Fills the input with the answer color at the answer-background opacity, while the text
        // itself uses the full answer color.
        val backgroundColor = ColorHelper.getArgbValue(
            colorScheme.answer,
            MicroColorControlOpacity.AnswerBackground.opacityValue
        )

        inputLabelTextView.setTextColor(colorScheme.question)

        inputTextView.setBackgroundColor(backgroundColor)
        inputTextView.setTextColor(colorScheme.answer)
        // Replaces any listener set before, so calling this again rebinds the border and
        // revalidation to the new scheme.
        inputTextView.setOnFocusChangeListener { _, focus ->
            val color = if (focus) {
                colorScheme.answer
            } else {
                Color.TRANSPARENT
            }

            colorBorder(color)

            if (!focus && isErrorPopupVisible) {
                validate()
            }
        }
    }

    fun setInputStyle(inputStyle: MicroTalsanoTextInputStyle) {
        // FORM grows with its content; every other style uses its own height resource, or the
        // comment height when that is null, rounded to whole pixels.
        val containerHeight = if (inputStyle == MicroTalsanoTextInputStyle.FORM) {
            ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            val heightRes = inputStyle.height ?: R.dimen.talsano_micro_input_height_comment
            context.resources.getDimension(heightRes).roundToInt()
        }

        // Changes the container's existing layout params in place and reassigns them so the new
        // height triggers a layout.
        inputContainer.layoutParams = inputContainer.layoutParams.apply {
            this.height = containerHeight
        }

        inputTextView.isSingleLine = inputStyle.singleLine
        inputTextView.maxLines = inputStyle.maxLines
    }

    fun setInputType(inputType: Int) {
        inputTextView.inputType = inputType
    }

    fun setInputLabel(label: String?) {
        inputLabelTextView.text = label ?: ""
        // A blank label still sets its text but hides the label view.
        inputLabelTextView.isVisible = !label.isNullOrBlank()
    }

    fun bindTextInput(
        comment: String?,
        isSelected: Boolean,
        onAfterTextChanged: (String) -> Unit
    ) {
        afterTextChanged = onAfterTextChanged

        // Detaching the watcher around setText keeps this programmatic text from reaching the
        // callback, so only later edits are reported.
        inputTextView.removeTextChangedListener(textWatcher)
        inputTextView.setText(comment ?: "")
        inputTextView.addTextChangedListener(textWatcher)

        // An unselected field drops focus, which through the focus listener also clears the
        // border.
        if (!isSelected) {
            inputTextView.clearFocus()
        }
    }

    override fun bindValidation(errorText: String?, validator: (String) -> Boolean) {
        errorTextView.text = errorText
        fieldValidator = validator
    }

    override fun validate(): Boolean {
        val isFieldValid = isValid()
        // With blank error text the field can fail without showing anything.
        val isErrorAvailable = errorTextView.text.isNotBlank()

        // Example: invalid text with error text "Required" shows the group, invalid text with
        // blank error text keeps it hidden, and valid text always hides it.
        isErrorPopupVisible = (isFieldValid.not() && isErrorAvailable)

        errorGroup.isVisible = isErrorPopupVisible

        return isFieldValid
    }

    override fun isValid(): Boolean {
        return fieldValidator(inputTextView.text.toString())
    }

    override fun bindInitialValidation(validator: (String) -> Boolean) {
        initialFieldValidator = validator
    }

    /**
     * Uses its own validator, separate from isValid, on the same current text.
     */
    override fun isInitiallyValid(): Boolean {
        return initialFieldValidator(inputTextView.text.toString())
    }

    override fun getAnswer(): String {
        return inputTextView.text.toString()
    }
}
