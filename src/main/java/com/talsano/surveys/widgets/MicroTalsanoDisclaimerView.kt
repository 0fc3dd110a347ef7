/*
 * Shows a disclaimer as an icon beside a label inside a tinted container, inflated from its own
 * layout. applyColorScheme derives every colour from the scheme's answer colour. The container
 * gets a translucent fill, while the icon and text get the full colour.
 */
package com.talsano.surveys.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat

import com.talsano.surveys.R
import com.talsano.surveys.entities.colors.MicroColorControlOpacity
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.presentation.theming.ColorHelper

internal class MicroTalsanoDisclaimerView @JvmOverloads constructor(
    context: Context,
    attrsSet: AttributeSet? = null,
    defStyleAttrs: Int = 0,
) : FrameLayout(context, attrsSet, defStyleAttrs) {

    private val disclaimerContainer: View
    private val disclaimerImage: ImageView
    private val disclaimerLabel: TextView

    init {
        val view = inflate(context, R.layout.view_micro_talsano_disclaimer, this)
        disclaimerContainer =
            view.findViewById(R.id.view_micro_talsano_disclaimer_container)
        disclaimerImage =
            view.findViewById(R.id.view_micro_talsano_disclaimer_icon)
        disclaimerLabel =
            view.findViewById(R.id.view_micro_talsano_disclaimer_label)
    }

    fun applyColorScheme(colorScheme: MicroColorScheme) {
        // Apply background
        val bgColor = ColorHelper.getArgbValue(
            colorScheme.answer,
            MicroColorControlOpacity.AnswerBackground.opacityValue,
        )
        // SRC_IN swaps the container background's colour for the translucent answer colour but
        // keeps its shape.
        val bgBlendMode = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(bgColor, BlendModeCompat.SRC_IN)
        disclaimerContainer.background.colorFilter = bgBlendMode
        // Apply image color
        val iconBlendMode = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(colorScheme.answer, BlendModeCompat.SRC_IN)
        disclaimerImage.colorFilter = iconBlendMode
        // Apply label color
        disclaimerLabel.setTextColor(colorScheme.answer)
    }

    fun setDisclaimerLabel(label: String?) {
        // A null label is shown as empty text instead of keeping the previous label.
        disclaimerLabel.text = label ?: ""
    }
}
