/*
 * Shows CSAT answer options as a RecyclerView list of text labels tinted with the micro color
 * scheme, and reports a tapped option through the Listener. Each view holder is tinted once when
 * it is created and gets its text and click handler on every bind. Clicks are delivered only while
 * a listener is set, so the owner decides when taps count.
 */
package com.talsano.surveys.presentation.question.csat.micro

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
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.presentation.base.DebouncingOnClickListener
import com.talsano.surveys.presentation.theming.ColorHelper

internal class MicroCsatAdapter(
    private val answers: List<QuestionPointAnswer>,
    private val colorScheme: MicroColorScheme
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    internal interface Listener {
        fun onCsatItemClick(answer: QuestionPointAnswer)
    }

    /**
     * Read on each click, so it may be set or cleared at any time after binding; while it is null,
     * clicks are dropped.
     */
    var listener: Listener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CsatViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_micro_csat_answer,
                parent,
                false
            ),
            colorScheme
        )
    }

    /**
     * Only CsatViewHolder instances are created above, so the safe cast is expected to succeed.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? CsatViewHolder)?.onBind(answers[position])
    }

    override fun getItemCount(): Int {
        return answers.size
    }

    internal inner class CsatViewHolder(view: View, colorScheme: MicroColorScheme) :
        RecyclerView.ViewHolder(view) {
        private val labelTextView: TextView = itemView.findViewById(R.id.item_micro_csat_label)

        /**
         * Tinting happens here, once per holder, because the colors depend only on the scheme and
         * not on the bound answer.
         */
        init {
            val background = ColorHelper.getArgbValue(
                colorScheme.answer,
                MicroColorControlOpacity.AnswerBackground.opacityValue
            )
            // SRC_IN keeps the shape of the label's background drawable and replaces its color
            // with the answer color at the answer-background opacity.
            val blendModeColorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                background,
                BlendModeCompat.SRC_IN
            )
            labelTextView.background.colorFilter = blendModeColorFilter
            labelTextView.setTextColor(colorScheme.answer)
        }

        fun onBind(answer: QuestionPointAnswer) {
            labelTextView.text = answer.possibleAnswer
            // A fresh listener on every bind replaces the one from the holder's previous answer,
            // so a recycled holder reports the answer it now shows.
            labelTextView.setOnClickListener(object : DebouncingOnClickListener() {
                override fun doClick(v: View?) {
                    listener?.onCsatItemClick(answer)
                }
            })
        }
    }
}
