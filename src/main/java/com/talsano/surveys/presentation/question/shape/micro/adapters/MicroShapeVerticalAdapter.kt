/*
 * Shows shape-rating answers as a vertical list of rows, each tinted from the scheme's answer
 * color, and reports taps through the inherited listener. onCreateViewHolder inflates a row, and
 * VerticalVH applies all coloring once in its init block. onBindViewHolder then sets the label and
 * click handler for each position. The first and last rows also show the settings' left and right
 * texts.
 */
package com.talsano.surveys.presentation.question.shape.micro.adapters

import android.graphics.ColorFilter
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.recyclerview.widget.RecyclerView
import com.talsano.surveys.R
import com.talsano.surveys.entities.colors.MicroColorControlOpacity
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.questions.question.rating.shape.SurveyPointShapeSettings
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.presentation.base.DebouncingOnClickListener
import com.talsano.surveys.presentation.theming.ColorHelper

class MicroShapeVerticalAdapter(
    items: List<QuestionPointAnswer>,
    colorScheme: MicroColorScheme,
    shapeDrawable: Drawable?,
    private val settings: SurveyPointShapeSettings?
) : MicroShapeAdapter(items, colorScheme, shapeDrawable) {

    /**
     * attachToRoot is false because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return VerticalVH(
            inflater.inflate(R.layout.item_micro_shape_vertical, parent, false),
            colorScheme
        )
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates VerticalVH. listener is read at
     * bind time, so a listener set later only reaches rows bound after that.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        (holder as VerticalVH).onBind(item, listener)
    }

    /**
     * Inner class, so it can read the adapter's items, settings and shapeDrawable.
     */
    inner class VerticalVH(view: View, colorScheme: MicroColorScheme) :
        RecyclerView.ViewHolder(view) {
        private val rootView: View = view.findViewById(R.id.item_micro_shape_vertical_root)
        private val shapeImageview: ImageView =
            view.findViewById(R.id.item_micro_shape_vertical_image)
        private val labelTextView: TextView =
            view.findViewById(R.id.item_micro_shape_vertical_label)

        /**
         * Colors do not depend on the item, so they are applied once per holder rather than on
         * every bind.
         */
        init {
            val bgColor =
                ColorHelper.getArgbValue(
                    colorScheme.answer,
                    MicroColorControlOpacity.AnswerBackground.opacityValue
                )
            val bgBlendMode: ColorFilter? =
                BlendModeColorFilterCompat
                    .createBlendModeColorFilterCompat(bgColor, BlendModeCompat.SRC_IN)
            // SRC_IN keeps the background's shape and alpha but replaces its color with bgColor.
            rootView.background.colorFilter = bgBlendMode

            // With no shapeDrawable, the image view keeps its layout background with no tint.
            shapeDrawable?.let {
                val shapeColor =
                    ColorHelper.getArgbValue(
                        colorScheme.answer,
                        MicroColorControlOpacity.ShapeNotSelected.opacityValue
                    )
                val shapeBlendMode: ColorFilter? =
                    BlendModeColorFilterCompat
                        .createBlendModeColorFilterCompat(shapeColor, BlendModeCompat.SRC_IN)
                shapeImageview.background = shapeDrawable
                shapeImageview.background.colorFilter = shapeBlendMode
            }

            labelTextView.setTextColor(colorScheme.answer)
        }

        /**
         * Example: answers "1".."5" with leftText "Bad" and a blank rightText label the rows "1 -
         * Bad", "2", "3", "4", "5". With a single item, the first branch wins, so rightText never
         * shows. Matching is by id, so any item sharing the first or last id also gets the suffix.
         */
        fun onBind(item: QuestionPointAnswer, onItemClick: Listener?) {
            val labelText =
                when {
                    items.firstOrNull()?.id == item.id -> {
                        val leftSideText =
                            if (settings?.leftText.isNullOrBlank().not()) {
                                " - ${settings?.leftText}"
                            } else {
                                ""
                            }
                        "${item.possibleAnswer}$leftSideText"
                    }
                    items.lastOrNull()?.id == item.id -> {
                        val rightSideText =
                            if (settings?.rightText.isNullOrBlank().not()) {
                                " - ${settings?.rightText}"
                            } else {
                                ""
                            }
                        "${item.possibleAnswer}$rightSideText"
                    }
                    else -> item.possibleAnswer
                }
            labelTextView.text = labelText
            // A new debounced listener replaces the old one on each bind, so a recycled row
            // reports its current item.
            itemView.setOnClickListener(
                object : DebouncingOnClickListener() {
                    override fun doClick(v: View?) {
                        onItemClick?.onShapeItemClick(item)
                    }
                }
            )
        }
    }
}
