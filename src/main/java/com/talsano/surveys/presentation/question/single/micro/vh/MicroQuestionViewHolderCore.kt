/*
 * Provides shared styling helpers for the micro answer view holders. The holders call them from
 * their init blocks for fixed theming and from bind for state that depends on selection. Every
 * color here comes from the MicroColorScheme's answer color, used as is, with an added opacity, or
 * as a tint.
 */
package com.talsano.surveys.presentation.question.single.micro.vh

import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.TextView
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.talsano.surveys.R
import com.talsano.surveys.entities.attributes.MicroTalsanoSelectionType
import com.talsano.surveys.entities.colors.MicroColorControlOpacity
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.presentation.theming.ColorHelper
import com.talsano.surveys.presentation.theming.radio.MicroSelectionDrawableFactory

open class MicroQuestionViewHolderCore(view: View) : RecyclerView.ViewHolder(view) {

    protected fun clipChildrenToViewBackground(view: View) {
        // Children are clipped to the background's outline, so their content cannot draw outside
        // the background shape.
        view.outlineProvider = ViewOutlineProvider.BACKGROUND
        view.clipToOutline = true
    }

    protected fun setBackgroundColor(view: View, colorScheme: MicroColorScheme) {
        // The answer color is combined with a fixed answer-background opacity into a single ARGB
        // int.
        val backgroundColor = ColorHelper.getArgbValue(colorScheme.answer, MicroColorControlOpacity.AnswerBackground.opacityValue)
        view.setBackgroundColor(backgroundColor)
    }

    protected fun getRippleDrawable(colorScheme: MicroColorScheme): RippleDrawable =
        MicroSelectionDrawableFactory.createRipple(colorScheme)

    protected fun getButtonDrawable(colorScheme: MicroColorScheme, isMultiQuestion: Boolean): Drawable? {
        val selectionType =
            if (isMultiQuestion) MicroTalsanoSelectionType.Checkbox else MicroTalsanoSelectionType.Radio
        return MicroSelectionDrawableFactory.createDrawable(itemView.context, colorScheme, selectionType)
    }

    protected fun colorBorder(view: View, isSelected: Boolean, colorScheme: MicroColorScheme) {
        // Unselected rows get color 0, which is fully transparent, and SRC_IN turns that into an
        // invisible background. Selected rows get their background tinted with the answer color.
        val borderColor = if (isSelected) colorScheme.answer else 0
        val blendMode = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(borderColor, BlendModeCompat.SRC_IN)
        view.background.setColorFilter(blendMode)
    }

    protected fun setTextAppearance(textView: TextView, isSelected: Boolean, colorScheme: MicroColorScheme) {
        val textAppearance = if (isSelected) {
            R.style.Widget_Talsano_QuestionOption_Text_Micro_Selected
        } else {
            R.style.Widget_Talsano_QuestionOption_Text_Micro
        }
        // The text color is set after the style because a text appearance can carry its own color,
        // and this order lets the scheme color win in both states.
        TextViewCompat.setTextAppearance(textView, textAppearance)
        textView.setTextColor(colorScheme.answer)
    }
}
