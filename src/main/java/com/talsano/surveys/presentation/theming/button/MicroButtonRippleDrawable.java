/*
 * Builds a micro button background as a ripple over a rounded rectangle, coloured from the
 * scheme's button colour. One colour state list serves as the ripple colour and another, built the
 * same way, fills the content shape. A separate black copy of the shape acts as the mask, so the
 * ripple stays inside the rounded corners. The three parts come from static helpers because they
 * are passed to the super constructor, before any instance method could run.
 */
package com.talsano.surveys.presentation.theming.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;

import androidx.annotation.NonNull;

import com.talsano.surveys.R;
import com.talsano.surveys.entities.colors.MicroColorControlOpacity;
import com.talsano.surveys.entities.survey.theme.MicroColorScheme;
import com.talsano.surveys.presentation.theming.ColorHelper;

public class MicroButtonRippleDrawable extends RippleDrawable {
    public MicroButtonRippleDrawable(Context context, MicroColorScheme colorScheme) {
        super(
                createColorStateList(colorScheme),
                createContentDrawable(context, colorScheme),
                createMaskDrawable(context)
        );
    }

    /**
     * Enabled uses the button color. Disabled uses the button color at ButtonDisabled opacity.
     */
    private static ColorStateList createColorStateList(MicroColorScheme colorScheme) {
        // ColorStateList picks the first entry whose states all match, so the enabled entry is
        // listed before its negation and the colors array below must follow the same order.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_enabled}
        };

        int[] colors = new int[]{
                colorScheme.getButton(),
                ColorHelper.INSTANCE.getArgbValue(
                        colorScheme.getButton(),
                        MicroColorControlOpacity.ButtonDisabled.getOpacityValue()
                )
        };

        return new ColorStateList(states, colors);
    }

    private static Drawable createContentDrawable(Context context, MicroColorScheme colorScheme) {
        final GradientDrawable shapeDrawable = createButtonShape(context);
        shapeDrawable.setColor(createColorStateList(colorScheme));
        return shapeDrawable;
    }

    private static Drawable createMaskDrawable(Context context) {
        final GradientDrawable drawable = createButtonShape(context);
        // RippleDrawable uses only the mask's alpha, so opaque black lets the ripple fill the
        // whole shape and nothing outside it.
        drawable.setColor(Color.BLACK);
        return drawable;
    }

    @NonNull
    private static GradientDrawable createButtonShape(Context context) {
        // Content and mask each get their own GradientDrawable, so changing the colour of one does
        // not affect the other.
        final GradientDrawable shapeDrawable = new GradientDrawable();
        shapeDrawable.setShape(GradientDrawable.RECTANGLE);
        // getDimension returns the resource value already converted to pixels for the current
        // display.
        final float radius = context.getResources().getDimension(R.dimen.talsano_micro_button_radius);
        shapeDrawable.setCornerRadius(radius);
        return shapeDrawable;
    }
}
