/*
 * Shows every answer option as a label holding only its value, tinted with the scheme's answer
 * color. A debounced tap on a label is forwarded to the adapter's onNpsItemClick callback with the
 * option that label currently shows.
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

class NpsHorizontalAdapter(colorScheme: MicroColorScheme) : BaseNpsAdapter<NpsHorizontalAdapter.NpsHorizontalVH>(colorScheme) {
    inner class NpsHorizontalVH(view: View, colorScheme: MicroColorScheme) : RecyclerView.ViewHolder(view) {
        private val labelTextView: TextView = view.findViewById<TextView>(R.id.item_micro_nps_horizontal_label)

        init {
            // The tint is set once per view holder, not on each bind. It uses the answer color at
            // the answer-background opacity, and SRC_IN makes the color take the drawable's own
            // shape.
            labelTextView.background.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                ColorHelper.getArgbValue(colorScheme.answer, MicroColorControlOpacity.AnswerBackground.opacityValue),
                BlendModeCompat.SRC_IN
            )
            labelTextView.setTextColor(colorScheme.answer)
        }

        /**
         * Each bind replaces the previous listener, so a recycled holder reports its new option.
         * The callback is captured at bind time, so assigning onNpsItemClick later reaches only
         * views bound after that.
         */
        fun onBind(item: TalsanoNpsAnswerOption, listener: ((TalsanoNpsAnswerOption) -> Unit)?) {
            labelTextView.text = item.value.toString()
            labelTextView.setOnClickListener(object : DebouncingOnClickListener() {
                override fun doClick(v: View?) {
                    listener?.invoke(item)
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NpsHorizontalVH {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        return NpsHorizontalVH(inflater.inflate(R.layout.item_micro_nps_horizontal, parent, false), colorScheme)
    }

    override fun onBindViewHolder(holder: NpsHorizontalVH, position: Int) {
        holder.onBind(items[position], onNpsItemClick)
    }
}
