/*
 * Lists numerical answers for the micro design in a RecyclerView. Landscape uses a horizontal row
 * layout and any other orientation uses a vertical one. Each view holder is themed once when it is
 * created. On bind, it shows its answer text and reports taps to the adapter's listener. Vertical
 * rows also append the settings' left and right texts to the first and last answers.
 */
package com.talsano.surveys.presentation.question.numerical.micro

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.recyclerview.widget.RecyclerView
import com.talsano.surveys.R
import com.talsano.surveys.entities.colors.MicroColorControlOpacity
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.questions.question.rating.numerical.SurveyPointNumericalSettings
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.presentation.base.DebouncingOnClickListener
import com.talsano.surveys.presentation.theming.ColorHelper

internal class MicroNumericalAdapter(
    private val items: List<QuestionPointAnswer>,
    private val isLandscape: Boolean,
    private val colorScheme: MicroColorScheme,
    private val settings: SurveyPointNumericalSettings?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * View type constants. getItemViewType picks one from orientation alone, so every row in a
         * list shares the same type.
         */
        private const val Horizontal = 0
        private const val Vertical = 1
    }

    /**
     * Read at bind time and captured by each row's click handler, so a later change only reaches
     * rows bound after it. A null listener makes taps do nothing.
     */
    var listener: Listener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)

        val layoutId = if (viewType == Horizontal) {
            R.layout.item_micro_numerical_horizontal
        } else {
            R.layout.item_micro_numerical_vertical
        }
        val itemView = layoutInflater.inflate(layoutId, parent, false)

        // Layout and holder are chosen by the same view type check, so each holder always gets the
        // layout whose label id it looks up.
        return if (viewType == Horizontal) {
            HorizontalVH(itemView, colorScheme)
        } else {
            VerticalVH(itemView, colorScheme)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // Dispatch is by holder type, and only the vertical holder receives the settings for its
        // end labels.
        if (holder is HorizontalVH) {
            holder.onBind(item, listener)
        } else if (holder is VerticalVH) {
            holder.onBind(item, settings, listener)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (isLandscape) Horizontal else Vertical
    }

    interface Listener {
        fun onNumericalItemClick(answer: QuestionPointAnswer)
    }

    /**
     * Tints the label background with the answer color at the answer-background opacity. SRC_IN
     * keeps the drawable's shape and replaces its color. The text is drawn in the full-opacity
     * answer color.
     */
    private fun setTheme(textView: TextView, colorScheme: MicroColorScheme) {
        val backgroundColor = ColorHelper.getArgbValue(
            colorScheme.answer,
            MicroColorControlOpacity.AnswerBackground.opacityValue
        )
        val blendModeColorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
            backgroundColor,
            BlendModeCompat.SRC_IN
        )
        textView.background.colorFilter = blendModeColorFilter
        textView.setTextColor(colorScheme.answer)
    }

    internal inner class HorizontalVH(view: View, colorScheme: MicroColorScheme) :
        RecyclerView.ViewHolder(view) {
        private val labelTextView: TextView =
            view.findViewById<TextView>(R.id.item_micro_numerical_horizontal_label)

        /**
         * Theming runs once per created holder, not per bind, because the adapter's color scheme
         * never changes.
         */
        init {
            setTheme(labelTextView, colorScheme)
        }

        fun onBind(item: QuestionPointAnswer, listener: Listener?) {
            labelTextView.text = item.possibleAnswer

            // Each bind installs a new click listener over the previous one, so a recycled row
            // reports the answer it currently shows.
            labelTextView.setOnClickListener(object : DebouncingOnClickListener() {
                override fun doClick(v: View?) {
                    listener?.onNumericalItemClick(item)
                }
            })
        }
    }

    internal inner class VerticalVH(view: View, colorScheme: MicroColorScheme) :
        RecyclerView.ViewHolder(view) {
        private val labelTextView: TextView =
            view.findViewById<TextView>(R.id.item_micro_numerical_vertical_label)

        init {
            setTheme(labelTextView, colorScheme)
        }

        fun onBind(
            item: QuestionPointAnswer,
            settings: SurveyPointNumericalSettings?,
            onItemClick: Listener?
        ) {
            val labelText: String = when {
                // End rows are matched by id, and first is checked before last, so a single-answer
                // list shows only the left text. For example, answers 0..10 with leftText "Poor"
                // give the first row "0 - Poor".
                items.firstOrNull()?.id == item.id -> {
                    val leftText = settings?.leftText
                    val leftTextDecorated =
                        if (!leftText.isNullOrBlank()) " - $leftText" else ""
                    item.possibleAnswer + leftTextDecorated
                }

                items.lastOrNull()?.id == item.id -> {
                    val rightText = settings?.rightText
                    // For example, rightText "Great" on answers 0..10 gives the last row "10 -
                    // Great".
                    val rightTextDecorated =
                        if (!rightText.isNullOrBlank()) " - $rightText" else ""
                    item.possibleAnswer + rightTextDecorated
                }

                else -> {
                    item.possibleAnswer
                }
            }
            labelTextView.text = labelText

            labelTextView.setOnClickListener(object : DebouncingOnClickListener() {
                override fun doClick(v: View?) {
                    onItemClick?.onNumericalItemClick(item)
                }
            })
        }
    }
}
