/*
 * Shows the options returned by getPortraitHorizontalAnswers as square labels whose side is the
 * itemWidth passed in by the caller. The labels are tinted with the answer color like the other
 * NPS adapters. Debounced taps go to the adapter's onNpsItemClick callback with the bound option.
 */
package com.talsano.surveys.presentation.nps.micro.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.recyclerview.widget.RecyclerView
import com.talsano.surveys.R
import com.talsano.surveys.entities.colors.MicroColorControlOpacity
import com.talsano.surveys.entities.models.TalsanoNpsAnswerOption
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.presentation.base.DebouncingOnClickListener
import com.talsano.surveys.presentation.theming.ColorHelper

class NpsPortraitHorizontalAdapter(
    colorScheme: MicroColorScheme,
    private val itemWidth: Int,
) : BaseNpsAdapter<NpsPortraitHorizontalAdapter.NpsHorizontalGridVH>(colorScheme) {

    /**
     * Replaces the base list, so item count and bound positions both follow this list rather than
     * all option values.
     */
    override val items = TalsanoNpsAnswerOption.getPortraitHorizontalAnswers()

    /**
     * A nested class, not an inner one, so the item width comes in as a constructor argument
     * rather than from the adapter's field.
     */
    class NpsHorizontalGridVH(
        view: View,
        colorScheme: MicroColorScheme,
        private val itemWidth: Int
    ) : RecyclerView.ViewHolder(view) {
        private val labelTextView: TextView = view.findViewById<TextView>(R.id.item_micro_nps_portrait_horizontal_label)

        init {
            labelTextView.background.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                ColorHelper.getArgbValue(colorScheme.answer, MicroColorControlOpacity.AnswerBackground.opacityValue),
                BlendModeCompat.SRC_IN
            )
            labelTextView.setTextColor(colorScheme.answer)
        }

        fun onBind(item: TalsanoNpsAnswerOption, listener: ((TalsanoNpsAnswerOption) -> Unit)?) {
            // Width and height are both set to itemWidth, so the label is square; for example, an
            // itemWidth of 96 gives a 96 by 96 pixel label. The params are assigned back so the
            // view requests a new layout with the new size.
            val layoutParams = labelTextView.layoutParams
            layoutParams.width = itemWidth
            layoutParams.height = itemWidth
            labelTextView.layoutParams = layoutParams
            labelTextView.text = item.value.toString()
            // Each bind replaces the previous listener, so a reused holder reports only the option
            // it now displays.
            labelTextView.setOnClickListener(object : DebouncingOnClickListener() {
                override fun doClick(v: View?) {
                    listener?.invoke(item)
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NpsHorizontalGridVH {
        val inflater = LayoutInflater.from(parent.context)
        return NpsHorizontalGridVH(
            inflater.inflate(R.layout.item_micro_nps_portrait_horizontal, parent, false),
            colorScheme,
            itemWidth
        )
    }

    override fun onBindViewHolder(holder: NpsHorizontalGridVH, position: Int) {
        // Reads onNpsItemClick on each bind, so a callback set later applies only to views bound
        // afterwards.
        holder.onBind(items[position], onNpsItemClick)
    }
}
