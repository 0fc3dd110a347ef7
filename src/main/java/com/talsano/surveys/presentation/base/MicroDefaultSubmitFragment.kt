/*
 * Renders the survey's submit button and the divider above it, colored from a micro color scheme
 * and configured through fragment arguments. Factory.newInstance packs the label, footer flag and
 * validation type into a Bundle, and bindData, positionViewForLandscape and
 * onContentInitialValidationStateUpdate read them back. findViews must assign both views before
 * any other override touches them. The validation mode decides whether a failed content check
 * hides the button and divider or only disables the button.
 */
package com.talsano.surveys.presentation.base

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.constraintlayout.widget.ConstraintLayout

import com.talsano.surveys.R
import com.talsano.surveys.entities.colors.MicroColorControlOpacity
import com.talsano.surveys.entities.models.SubmitValidationType
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.presentation.theming.ColorHelper
import com.talsano.surveys.presentation.theming.button.TalsanoButtonDrawableFactory
import com.talsano.surveys.utils.ScreenUtils

class MicroDefaultSubmitFragment : DefaultSubmitFragment<MicroColorScheme>() {

    /**
     * Both lateinit views are assigned in findViews, so reading them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var submitButton: Button
    private lateinit var divider: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_micro_default_submit, container, false)
    }

    override fun findViews(view: View) {
        submitButton = view.findViewById(R.id.fragment_micro_default_submit_button)
        divider = view.findViewById(R.id.fragment_micro_default_submit_divider)
    }

    override fun applyColorScheme(colorScheme: MicroColorScheme) {
        // The text color comes from a state list and the background from a factory drawable, so
        // the button's look can change with its state, including disabled.
        val textColorStateList = TalsanoButtonDrawableFactory.createMicroButtonTextColorStateList(colorScheme)
        submitButton.setTextColor(textColorStateList)

        val drawableButton = TalsanoButtonDrawableFactory.createMicroButtonDrawable(context, colorScheme)
        submitButton.background = drawableButton

        // The divider reuses the scheme's question color at the Divider opacity, so it follows the
        // question text color.
        val dividerColor =
            ColorHelper.getArgbValue(colorScheme.question, MicroColorControlOpacity.Divider.opacityValue)
        divider.setBackgroundColor(dividerColor)
    }

    override fun bindData(savedInstanceState: Bundle?) {
        // Missing arguments fall back to an empty label and a shown footer.
        val submitText = arguments?.getString(EXTRA_SUBMIT_TEXT) ?: ""
        val hideFooter = arguments?.getBoolean(EXTRA_HIDE_FOOTER) ?: false

        // Each bindData call sets a new listener, which replaces the previous one instead of
        // stacking.
        setClickListeners()
        setButtonText(submitText)
        positionViewForLandscape(hideFooter)
    }

    override fun onContentInitialValidationStateUpdate(isSuccess: Boolean) {
        // mode is null when there are no arguments or when the Factory was given a null
        // validationType, and then the else branch leaves both views unchanged.
        val mode = arguments?.let {
            // The typed getSerializable overload exists only from API 33 on
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getSerializable(EXTRA_SUBMIT_VALIDATION_TYPE, SubmitValidationType::class.java)
            } else {
                it.getSerializable(EXTRA_SUBMIT_VALIDATION_TYPE) as? SubmitValidationType
            }
        }

        when (mode) {
            SubmitValidationType.HIDDEN -> {
                // GONE, not INVISIBLE, so a failed check frees the space of the button and divider
                // rather than leaving a blank gap.
                divider.visibility = if (isSuccess) {
                    View.VISIBLE
                } else {
                    View.GONE
                }

                submitButton.visibility = if (isSuccess) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }

            SubmitValidationType.DISABLED -> {
                // In DISABLED mode the button and divider stay visible, and only clicks are
                // blocked.
                submitButton.isEnabled = isSuccess
            }

            else -> {
            }
        }
    }

    private fun setClickListeners() {
        submitButton.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
                // The submission is passed on with a null argument to the listener held by the
                // base class.
                submitListener.onSubmit(null)
            }
        })
    }

    private fun setButtonText(submitText: String) {
        submitButton.text = submitText
    }

    private fun positionViewForLandscape(hideFooter: Boolean) {
        // In portrait the layout keeps the widths set in its XML.
        if (!ScreenUtils.isLandscape(resources)) {
            return
        }

        val layoutParams = submitButton.layoutParams as ConstraintLayout.LayoutParams
        // With hideFooter true, the button wraps its text and constrainedWidth keeps it within its
        // constraints; with false, it spans the full parent width.
        layoutParams.width = if (hideFooter) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.constrainedWidth = hideFooter
        // Assigning layoutParams back makes the view request a new layout, so the changed width
        // takes effect.
        submitButton.layoutParams = layoutParams
    }

    companion object {
        /**
         * These keys are shared by the Factory writer and the readers, so they must match on both
         * sides.
         */
        private const val EXTRA_SUBMIT_TEXT = "submit"
        private const val EXTRA_HIDE_FOOTER = "hide_footer"
        private const val EXTRA_SUBMIT_VALIDATION_TYPE = "submit_validation_type"
    }

    object Factory {
        @JvmStatic
        fun newInstance(
            submitText: String?,
            hideFooter: Boolean,
            validationType: SubmitValidationType?
        ): MicroDefaultSubmitFragment {
            val fragment = MicroDefaultSubmitFragment()
            fragment.arguments = Bundle().apply {
                // A null submitText is stored as null and read back as an empty label through
                // bindData's elvis fallback.
                putString(EXTRA_SUBMIT_TEXT, submitText)
                putBoolean(EXTRA_HIDE_FOOTER, hideFooter)
                putSerializable(EXTRA_SUBMIT_VALIDATION_TYPE, validationType)
            }
            return fragment
        }
    }
}
