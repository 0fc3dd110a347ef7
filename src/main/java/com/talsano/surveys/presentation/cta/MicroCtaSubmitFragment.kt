/*
 * Shows a single micro-themed call-to-action button above a divider. Factory packs the point, an
 * optional message and a footer flag into the arguments. bindData reads those arguments back to
 * set the label, wire a debounced click to onCtaButtonClick, and adjust the button width in
 * landscape. findViews must run before applyColorScheme and bindData, since both use the lateinit
 * views it assigns. Colours come from the scheme: text that contrasts with the button colour, a
 * factory-made button background, and a divider drawn in the question colour at a fixed opacity.
 */
package com.talsano.surveys.presentation.cta

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import com.talsano.surveys.R
import com.talsano.surveys.entities.colors.MicroColorControlOpacity
import com.talsano.surveys.entities.survey.questions.cta.SurveyCtaSurveyPoint
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.presentation.base.DebouncingOnClickListener
import com.talsano.surveys.presentation.theming.ColorHelper
import com.talsano.surveys.presentation.theming.button.TalsanoButtonDrawableFactory
import com.talsano.surveys.utils.ScreenUtils

class MicroCtaSubmitFragment : CtaSubmitFragment<MicroColorScheme>() {

    /**
     * Assigned in findViews; any access before that throws UninitializedPropertyAccessException.
     */
    private lateinit var submitButton: Button
    private lateinit var divider: View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.fragment_micro_cta_submit, container, false)

    override fun findViews(view: View) {
        submitButton = view.findViewById(R.id.fragment_micro_cta_submit_button)
        divider = view.findViewById(R.id.fragment_micro_cta_submit_divider)
    }

    override fun applyColorScheme(colorScheme: MicroColorScheme) {
        val contrastColor = ColorHelper.getContrastColor(colorScheme.button)
        submitButton.setTextColor(contrastColor)

        val drawable = TalsanoButtonDrawableFactory.createMicroButtonDrawable(context, colorScheme)
        submitButton.background = drawable

        // The divider uses the question colour with the opacity defined for dividers.
        val dividerColor = ColorHelper.getArgbValue(
            colorScheme.question,
            MicroColorControlOpacity.Divider.opacityValue,
        )
        divider.setBackgroundColor(dividerColor)
    }

    @Suppress("DEPRECATION")
    /**
     * Setup logic for this fragment view
     */
    override fun bindData(savedInstanceState: Bundle?) {
        val args = arguments
        val ctaPoint: SurveyCtaSurveyPoint? = args?.let {
            // API 33 and above use the typed lookup. Older versions use the untyped call with a
            // safe cast, which gives null for a missing or wrong-typed value; the suppression
            // covers that deprecated call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                args.getParcelable(CTA_POINT, SurveyCtaSurveyPoint::class.java)
            } else {
                args.getParcelable(CTA_POINT) as? SurveyCtaSurveyPoint
            }
        }
        // Missing arguments or a missing key both give false.
        val hideFooter = args?.getBoolean(EXTRA_HIDE_FOOTER) ?: false
        val submitMessage = args?.getString(SUBMIT_MESSAGE)
        val buttonText = resolveCtaButtonText(ctaPoint, submitMessage)
        setButtonText(buttonText)
        setClickListeners(ctaPoint)
        positionViewForLandscape(hideFooter)
    }

    private fun setClickListeners(ctaSurveyPoint: SurveyCtaSurveyPoint?) {
        submitButton.setOnClickListener(
            object : DebouncingOnClickListener() {
                override fun doClick(v: View) {
                    // Passing false means link launch failures never show a toast from this
                    // fragment.
                    onCtaButtonClick(ctaSurveyPoint, false)
                }
            }
        )
    }

    private fun setButtonText(buttonText: String) {
        submitButton.text = buttonText
    }

    private fun positionViewForLandscape(hideFooter: Boolean) {
        // In portrait, the width from the layout file is left unchanged.
        if (!ScreenUtils.isLandscape(resources)) {
            return
        }
        // This cast requires the button's parent to be a ConstraintLayout.
        val layoutParams = submitButton.layoutParams as ConstraintLayout.LayoutParams
        // With the footer hidden, the button wraps its content but still respects its constraints.
        // Otherwise it fills the parent's width.
        layoutParams.width = if (hideFooter) ConstraintLayout.LayoutParams.WRAP_CONTENT else ConstraintLayout.LayoutParams.MATCH_PARENT
        layoutParams.constrainedWidth = hideFooter
        submitButton.layoutParams = layoutParams
    }

    /**
     * Creates the fragment with the argument keys that bindData reads back.
     */
    object Factory {
        @JvmStatic
        fun newInstance(ctaPoint: SurveyCtaSurveyPoint, submitMessage: String?, hideFooter: Boolean): MicroCtaSubmitFragment {
            return MicroCtaSubmitFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(CTA_POINT, ctaPoint)
                    putString(SUBMIT_MESSAGE, submitMessage)
                    putBoolean(EXTRA_HIDE_FOOTER, hideFooter)
                }
            }
        }
    }

    companion object {
        /**
         * These keys are shared by Factory and bindData, so a rename must change both.
         */
        private const val CTA_POINT = "cta_point"
        private const val SUBMIT_MESSAGE = "message"
        private const val EXTRA_HIDE_FOOTER = "hide_footer"
    }
}
