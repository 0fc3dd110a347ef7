/*
 * Lists every answer option as a row label. The lowest and highest options can carry end captions
 * from the point settings. Those settings are fixed at construction and passed into each bind, and
 * debounced taps go to the adapter's onNpsItemClick callback.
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
import com.talsano.surveys.entities.survey.questions.nps.SurveyNpsPointSettings
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.presentation.base.DebouncingOnClickListener
import com.talsano.surveys.presentation.theming.ColorHelper

class NpsVerticalAdapter(
    colorScheme: MicroColorScheme,
    private val settings: SurveyNpsPointSettings?
) : BaseNpsAdapter<NpsVerticalAdapter.NpsVerticalVH>(colorScheme) {
    inner class NpsVerticalVH(view: View, colorScheme: MicroColorScheme) : RecyclerView.ViewHolder(view) {
        private val labelTextView: TextView = view.findViewById<TextView>(R.id.item_micro_nps_vertical_label)

        init {
            labelTextView.background.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                ColorHelper.getArgbValue(colorScheme.answer, MicroColorControlOpacity.AnswerBackground.opacityValue),
                BlendModeCompat.SRC_IN
            )
            labelTextView.setTextColor(colorScheme.answer)
        }

        fun onBind(item: TalsanoNpsAnswerOption, settings: SurveyNpsPointSettings?, onItemClick: ((TalsanoNpsAnswerOption) -> Unit)?) {
            // Only Zero and Ten can carry a caption, and only when it is not blank. For example,
            // with textOnTheLeft "Not at all", the Zero row reads its value followed by " - Not at
            // all". A null settings object or a blank caption leaves only the value.
            labelTextView.text = when (item) {
                TalsanoNpsAnswerOption.Zero -> {
                    val lowText = settings?.textOnTheLeft.orEmpty()
                    "${item.value}${if (lowText.isNotBlank()) " - $lowText" else ""}"
                }
                TalsanoNpsAnswerOption.Ten -> {
                    val highText = settings?.textOnTheRight.orEmpty()
                    "${item.value}${if (highText.isNotBlank()) " - $highText" else ""}"
                }
                else -> item.value.toString()
            }
            // Each bind replaces the earlier listener, so a recycled row reports the option it now
            // shows.
            labelTextView.setOnClickListener(object : DebouncingOnClickListener() {
                override fun doClick(v: View?) {
                    onItemClick?.invoke(item)
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NpsVerticalVH {
        val inflater = LayoutInflater.from(parent.context)
        return NpsVerticalVH(inflater.inflate(R.layout.item_micro_nps_vertical, parent, false), colorScheme)
    }

    override fun onBindViewHolder(holder: NpsVerticalVH, position: Int) {
        // Passes the adapter's settings into every bind, since the view holder keeps no copy of
        // them.
        holder.onBind(items[position], settings, onNpsItemClick)
    }
}
