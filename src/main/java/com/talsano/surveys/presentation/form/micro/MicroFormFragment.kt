package com.talsano.surveys.presentation.form.micro

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.talsano.surveys.R
import com.talsano.surveys.entities.attributes.MicroTalsanoTextInputStyle
import com.talsano.surveys.entities.survey.questions.form.SurveyFormField
import com.talsano.surveys.entities.survey.questions.form.SurveyFormSurveyPoint
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.entities.views.ValidationView
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.form.FormFragment
import com.talsano.surveys.surveys.FormSurveyFieldType
import com.talsano.surveys.utils.ContactFormValidator
import com.talsano.surveys.widgets.MicroTalsanoCheckboxInput
import com.talsano.surveys.widgets.MicroTalsanoDisclaimerView
import com.talsano.surveys.widgets.MicroTalsanoTextInput

/**
 * One row per form field, in field order: a text input, a checkbox for a confirmation field, or a
 * disclaimer for a security_info field. The settings' disclaimer and consent follow the fields.
 * Only required fields are validated.
 */
internal class MicroFormFragment : FormFragment<MicroColorScheme>() {

    private lateinit var fieldsContainer: LinearLayout
    private lateinit var colorScheme: MicroColorScheme

    /**
     * The text inputs with their fields; they give the answers.
     */
    private val textInputs = mutableListOf<Pair<SurveyFormField, MicroTalsanoTextInput>>()
    private val validationViews = mutableListOf<ValidationView<*>>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_micro_form, container, false)

    override fun findViews(view: View) {
        fieldsContainer = view.findViewById(R.id.fragment_micro_form_container)
    }

    override fun applyColorScheme(colorScheme: MicroColorScheme) {
        // bindData reads it for every row it builds.
        this.colorScheme = colorScheme
    }

    override fun bindData(savedInstanceState: Bundle?) {
        val surveyPoint = arguments?.let { bundle ->
            // The typed getParcelable overload exists only from API 33 on
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getParcelable(SURVEY_POINT, SurveyFormSurveyPoint::class.java)
            } else {
                @Suppress("DEPRECATION")
                bundle.getParcelable<Parcelable>(SURVEY_POINT) as? SurveyFormSurveyPoint
            }
        } ?: return

        // A recreated view starts with no rows.
        textInputs.clear()
        validationViews.clear()

        surveyPoint.allFields.orEmpty().forEach { field ->
            when (field.fieldType) {
                FormSurveyFieldType.CONFIRMATION -> addCheckbox(field.label, field.required)
                FormSurveyFieldType.SECURITY_INFO -> addDisclaimer(field.label)
                else -> addTextInput(field)
            }
        }
        val settings = surveyPoint.settings
        if (settings.disclaimer == true) {
            addDisclaimer(settings.disclaimerText)
        }
        // Consent must be given, like a required confirmation.
        if (settings.consent == true) {
            addCheckbox(settings.consentText, true)
        }
        notifyInitialValidationState()
    }

    /**
     * Runs every validator, so each invalid row shows its error at once.
     */
    override fun validateAnswer(): Boolean {
        return validationViews.map { it.validate() }.all { it }
    }

    /**
     * One answer per text input: the field id, its type and the typed text ("" when untouched).
     */
    override fun getAnswer(): List<SurveyAnswer> {
        return textInputs.map { (field, input) ->
            SurveyAnswer().apply {
                answerId = field.id
                answerType = field.fieldType
                content = input.getAnswer()
            }
        }
    }

    private fun addTextInput(field: SurveyFormField) {
        val input = MicroTalsanoTextInput(requireContext())
        input.setInputStyle(MicroTalsanoTextInputStyle.FORM)
        input.setInputType(getInputType(field.fieldType))
        input.setInputLabel(field.label)
        input.applyColorScheme(colorScheme)
        if (field.required) {
            input.bindValidation(
                ContactFormValidator.getErrorMessageForFormField(context, field.fieldType),
                ContactFormValidator.getValidatorForTextFormField(field.fieldType)
            )
            input.bindInitialValidation(
                ContactFormValidator.getInitialValidatorForTextFormField(field.fieldType)
            )
        }
        // Each edit re-checks the required fields, which enables or disables the submit button.
        input.bindTextInput(null, false) { notifyInitialValidationState() }
        addRow(input)
        textInputs.add(field to input)
        validationViews.add(input)
    }

    private fun addCheckbox(label: String?, isRequired: Boolean) {
        val checkbox = MicroTalsanoCheckboxInput(requireContext())
        checkbox.applyColorScheme(colorScheme)
        checkbox.setInputLabel(label)
        if (isRequired) {
            checkbox.bindValidation(
                ContactFormValidator.getErrorMessageForFormField(context, FormSurveyFieldType.CONFIRMATION),
                ContactFormValidator.getValidatorForCheckboxFormField(FormSurveyFieldType.CONFIRMATION)
            )
        }
        addRow(checkbox)
        validationViews.add(checkbox)
    }

    private fun addDisclaimer(label: String?) {
        val disclaimer = MicroTalsanoDisclaimerView(requireContext())
        disclaimer.applyColorScheme(colorScheme)
        disclaimer.setDisclaimerLabel(label)
        addRow(disclaimer)
    }

    private fun addRow(view: View) {
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.bottomMargin = resources.getDimensionPixelSize(R.dimen.talsano_micro_form_field_spacing)
        fieldsContainer.addView(view, params)
    }

    /**
     * Valid once every required text input has a value; email is checked in full only on submit.
     */
    private fun notifyInitialValidationState() {
        val isValid = textInputs.all { (_, input) -> input.isInitiallyValid() }
        contentListener?.notifyContentInitialValidationStateUpdate(isValid)
    }

    companion object {
        private const val SURVEY_POINT = "SURVEY_POINT"
    }

    object Factory {
        @JvmStatic
        fun newInstance(surveyPoint: SurveyFormSurveyPoint): MicroFormFragment {
            return MicroFormFragment().apply {
                arguments = Bundle().apply { putParcelable(SURVEY_POINT, surveyPoint) }
            }
        }
    }
}
