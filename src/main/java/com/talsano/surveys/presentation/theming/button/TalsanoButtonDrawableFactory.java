/*
 * Static entry points that give a micro button its background drawable and a text colour list that
 * follows its enabled state.
 */
package com.talsano.surveys.presentation.theming.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import com.talsano.surveys.entities.colors.MicroColorControlOpacity;
import com.talsano.surveys.entities.survey.theme.MicroColorScheme;
import com.talsano.surveys.presentation.theming.ColorHelper;

public class TalsanoButtonDrawableFactory {
    public static Drawable createMicroButtonDrawable(
            Context context,
            MicroColorScheme colorScheme
    ) {
        return new MicroButtonRippleDrawable(context, colorScheme);
    }

    public static ColorStateList createMicroButtonTextColorStateList(MicroColorScheme colorScheme) {
        // Enabled first, then not enabled, matching the order of the colors array below.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_enabled}
        };

        // Enabled text uses the colour ColorHelper picks as contrasting with the button colour;
        // disabled text is that colour at ButtonTextDisabled opacity, so both follow the button
        // colour.
        int textColorEnabled = ColorHelper.INSTANCE.getContrastColor(colorScheme.getButton());
        int textColorDisabled = ColorHelper.INSTANCE.getArgbValue(textColorEnabled, MicroColorControlOpacity.ButtonTextDisabled.getOpacityValue());

        int[] colors = new int[]{
                textColorEnabled,
                textColorDisabled
        };

        return new ColorStateList(states, colors);
    }
}
