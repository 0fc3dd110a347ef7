/*
 * Supplies validation predicates and error text for contact form fields, chosen by a field-type
 * string. Email fields must be non-blank and match the platform email pattern, confirmation and
 * security_info text fields accept any value, and every other type must be non-blank. The initial
 * validator applies only the non-blank rule, so email format is not checked at that stage.
 */
package com.talsano.surveys.utils

import android.content.Context
import android.util.Patterns
import com.talsano.surveys.R
import com.talsano.surveys.entities.survey.questions.form.SurveyFormSurveyPoint

object ContactFormValidator {
    fun getValidatorForTextFormField(formFieldType: String): (String) -> Boolean {
        return when {
            formFieldType == "email" -> { value ->
                value.isNotBlank() && Patterns.EMAIL_ADDRESS.matcher(value)
                    .matches()
            }
            formFieldType == "confirmation" -> { value ->
                true
            }
            formFieldType == "security_info" -> { value ->
                true
            }
            else -> { value ->
                value.isNotBlank()
            }
        }
    }

    fun getInitialValidatorForTextFormField(formFieldType: String): (String) -> Boolean {
        return if (formFieldType != "confirmation" &&
            formFieldType != "security_info"
        ) {
            { value -> value.isNotBlank() }
        } else {
            { _ -> true }
        }
    }

    /**
     * Only a confirmation checkbox has to be ticked; a checkbox of any other type is valid in
     * either state.
     */
    fun getValidatorForCheckboxFormField(formFieldType: String): (Boolean) -> Boolean {
        return if (formFieldType == "confirmation") {
            { value -> value }
        } else {
            { true }
        }
    }

    /**
     * Returns an empty string when context is null or the type has no specific message.
     */
    fun getErrorMessageForFormField(context: Context?, formFieldType: String): String {
        return when {
            formFieldType == "email" -> {
                context?.getString(R.string.talsano_micro_error_invalid_email).orEmpty()
            }
            formFieldType == "confirmation" -> {
                context?.getString(R.string.talsano_micro_error_invalid_confirmation_state).orEmpty()
            }
            else -> {
                ""
            }
        }
    }

    /**
     * Fields flagged as required don't count if they are security_info or confirmation fields; a
     * null field list yields false.
     */
    fun doesSurveyFormPointContainRequiredFormField(surveyPoint: SurveyFormSurveyPoint): Boolean {
        return surveyPoint.allFields?.any { formField ->
            formField.required &&
                    formField.fieldType != "security_info" &&
                    formField.fieldType != "confirmation"
        } ?: false
    }
}
