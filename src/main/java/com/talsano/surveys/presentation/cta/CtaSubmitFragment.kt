/*
 * Chooses the label for a call-to-action button and handles its tap for subclasses. A tap always
 * submits an answer marked as a CTA success through submitListener first. After that, only link
 * settings with a non-blank link lead to any further action: the link is opened as a view intent
 * after a delay. A launch failure is swallowed, and a toast is shown only when the caller asks for
 * one. The button label falls back in order from the settings' own text, to the submit message, to
 * a default string that depends on the settings type.
 */
package com.talsano.surveys.presentation.cta

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.talsano.surveys.R
import com.talsano.surveys.entities.survey.questions.cta.ButtonCloseCtaSettings
import com.talsano.surveys.entities.survey.questions.cta.ButtonLinkCtaSettings
import com.talsano.surveys.entities.survey.questions.cta.ButtonNextCtaSettings
import com.talsano.surveys.entities.survey.questions.cta.SurveyCtaSurveyPoint
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.base.SubmitFragment

abstract class CtaSubmitFragment<T : ColorScheme> : SubmitFragment<T>() {

    protected fun resolveCtaButtonText(
        ctaSurveyPoint: SurveyCtaSurveyPoint?,
        submitMessage: String?,
    ): String {
        // A null point or null settings fall into the else branch and get the link label. Without
        // an attached context, the default is an empty string.
        val defaultValue = when (ctaSurveyPoint?.ctaSettings) {
            is ButtonNextCtaSettings -> context?.getString(R.string.button_next) ?: ""
            is ButtonCloseCtaSettings -> context?.getString(R.string.button_close) ?: ""
            else -> context?.getString(R.string.button_link) ?: ""
        }

        // Blank counts the same as null here. For example, buttonText "  " with submitMessage
        // "Send" gives "Send", and both blank gives the default.
        return ctaSurveyPoint?.ctaSettings?.buttonText.takeIf { !it.isNullOrBlank() }
            ?: submitMessage.takeIf { !it.isNullOrBlank() }
            ?: defaultValue
    }

    protected fun onCtaButtonClick(ctaSurveyPoint: SurveyCtaSurveyPoint?, showMessage: Boolean) {
        // The answer is submitted before any link handling, so it is sent even when the link is
        // missing or fails to open.
        val response = SurveyAnswer().apply { ctaSuccess = true }
        submitListener.onSubmit(response)

        val ctaSettings = ctaSurveyPoint?.ctaSettings
        when (ctaSettings) {
            is ButtonLinkCtaSettings -> {
                // A null link returns silently, and a blank link is skipped below; next and close
                // settings do nothing beyond the submit.
                val linkUrl = ctaSettings.link ?: return

                if (linkUrl.isNotBlank()) {
                    val uri = Uri.parse(linkUrl)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    // The activity is captured now, because the delayed runnable runs later;
                    // requireActivity throws if the fragment is detached.
                    val activity = requireActivity()
                    startActivityDelayed(activity, intent, showMessage)
                }
            }
        }
    }

    private fun startActivityDelayed(activity: FragmentActivity, intent: Intent, showMessage: Boolean) {
        // The handler posts on the calling thread's looper. The delay is the fragment animation
        // duration plus 100 ms, so a duration of 300 gives 400 ms.
        Handler().postDelayed(
            {
                startActivity(activity, intent, showMessage)
            },
            (activity.resources.getInteger(R.integer.talsano_fragment_anim_duration) + 100).toLong()
        )
    }

    private fun startActivity(activity: FragmentActivity, intent: Intent, showMessage: Boolean) {
        // Any exception is caught here, including the case where no app can handle the URI;
        // without showMessage the failure is silent.
        try {
            activity.startActivity(intent)
        } catch (ex: Exception) {
            if (showMessage) {
                val message = getString(R.string.talsano_error_uri_app_missing)
                Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
            }
        }
    }
}
