/*
 * Builds micro-theme drawables tinted with the scheme's answer colour. createRipple uses that
 * colour at the pressed opacity, both for the ripple and for the oval mask from
 * createMaskDrawable. createDrawable loads the icon for a selection type and recolours it.
 */
package com.talsano.surveys.presentation.theming.radio

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable

import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat

import com.talsano.surveys.entities.attributes.MicroTalsanoSelectionType
import com.talsano.surveys.entities.colors.MicroColorControlOpacity
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.presentation.theming.ColorHelper

internal object MicroSelectionDrawableFactory {

    fun createRipple(colorScheme: MicroColorScheme): RippleDrawable {
        val maskColor = ColorHelper.getArgbValue(
            colorScheme.answer,
            MicroColorControlOpacity.Pressed.opacityValue
        )
        // With null content the ripple draws only itself, and the mask limits where it shows.
        return RippleDrawable(
            ColorStateList.valueOf(maskColor),
            null,
            createMaskDrawable(maskColor)
        )
    }

    fun createDrawable(
        context: Context,
        colorScheme: MicroColorScheme,
        selectionType: MicroTalsanoSelectionType
    ): Drawable? {
        // Which icon is loaded depends only on the selection type.
        val drawableRes = selectionType.drawableRes
        // Gives null if the resource cannot be loaded; SRC_ATOP keeps the icon's own alpha shape
        // but paints it in the answer colour.
        return ContextCompat.getDrawable(context, drawableRes)?.apply {
            colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                colorScheme.answer,
                BlendModeCompat.SRC_ATOP
            )
        }
    }

    private fun createMaskDrawable(maskColor: Int): Drawable {
        return GradientDrawable().apply {
            // The oval shape gives the ripple a round touch area.
            shape = GradientDrawable.OVAL
            colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                maskColor,
                BlendModeCompat.SRC_ATOP
            )
        }
    }
}
