/*
 * Turns a list of strings into RecyclerView rows, one inflated wheel item per string, with each
 * label colored by the scheme's answer color. The holder sets that color once when the row is
 * created, so rows only get a new color scheme through a new adapter.
 */
package com.talsano.surveys.presentation.question.date.micro

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talsano.surveys.R
import com.talsano.surveys.entities.survey.theme.MicroColorScheme

internal class MicroWheelPickerAdapter(private val colorScheme: MicroColorScheme) :
    RecyclerView.Adapter<MicroWheelPickerAdapter.WheelVH>() {

    var data: List<String> = emptyList()
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            // Copying into a new ArrayList means later edits to the caller's list don't change the
            // rows until data is assigned again.
            field = ArrayList(value)
            // Every row is redrawn because no difference between the old and new lists is
            // computed.
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WheelVH {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_micro_wheel, parent, false)
        return WheelVH(view)
    }

    override fun onBindViewHolder(holder: WheelVH, position: Int) {
        holder.onBind(data[position])
    }

    override fun getItemCount(): Int {
        return data.size
    }

    inner class WheelVH(view: View) : RecyclerView.ViewHolder(view) {

        private val labelTextView: TextView = itemView.findViewById(R.id.item_micro_wheel_label)

        init {
            labelTextView.setTextColor(colorScheme.answer)
        }

        fun onBind(item: String) {
            labelTextView.text = item
        }
    }
}
