/*
 * A FrameLayout that inflates its own layout into itself and keeps the logo, close button and
 * progress bar views found there. applyColorScheme tints the close icon and the bar from the
 * question colour, setupHeader shows or hides the logo from the theme settings,
 * setOnCloseButtonListener hands the close tap to the caller, and setProgressValue sets the bar.
 * The views are looked up once in init, so the layout must hold all three ids.
 */
package com.talsano.surveys.presentation.base.views

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import com.talsano.surveys.R
import com.talsano.surveys.entities.colors.MicroColorControlOpacity
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.entities.survey.theme.ThemeSettings
import com.talsano.surveys.infrastructure.network.image.TalsanoImageLoader
import com.talsano.surveys.presentation.theming.ColorHelper

/**
 * Top of the survey card: the survey's logo, the close button and the progress bar.
 */
class MicroSurveyHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val logoImageView: ImageView
    private val closeButton: ImageButton
    private val progressBar: ProgressBar

    init {
        // With this as root the layout is attached to the header and the root is returned, so the
        // lookups search the header's own children.
        inflate(context, R.layout.view_micro_survey_header, this).apply {
            logoImageView = findViewById(R.id.view_micro_survey_header_logo)
            closeButton = findViewById(R.id.view_micro_survey_header_close)
            progressBar = findViewById(R.id.view_micro_survey_header_progress)
        }
    }

    fun applyColorScheme(colorScheme: MicroColorScheme) {
        closeButton.imageTintList = ColorStateList.valueOf(colorScheme.question)
        progressBar.progressTintList = ColorStateList.valueOf(colorScheme.question)
        // The track uses the question colour at the divider opacity applied by ColorHelper, so
        // filled and unfilled parts share one hue.
        progressBar.progressBackgroundTintList = ColorStateList.valueOf(
            ColorHelper.getArgbValue(colorScheme.question, MicroColorControlOpacity.Divider.opacityValue)
        )
    }

    fun setOnCloseButtonListener(listener: OnClickListener) {
        closeButton.setOnClickListener(listener)
    }

    /**
     * Shows the theme's logo; without one the logo stays hidden.
     */
    fun setupHeader(settings: ThemeSettings?, imageLoader: TalsanoImageLoader) {
        val logoUrl = settings?.logoUrl
        // Null settings, a null URL, "" and "  " all hide the logo.
        if (logoUrl.isNullOrBlank()) {
            logoImageView.visibility = View.GONE
            return
        }
        // Set visible each time, since an earlier call may have hidden it.
        logoImageView.visibility = View.VISIBLE
        imageLoader.loadImage(logoUrl, logoImageView)
    }

    fun setProgressValue(progress: Int, showProgressBar: Boolean) {
        progressBar.visibility = if (showProgressBar) View.VISIBLE else View.GONE
        progressBar.progress = progress
    }
}
