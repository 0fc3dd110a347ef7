/*
 * Binds answers to horizontal rating cells whose shape images are sized to the width computed by
 * MicroShapeView. Creating a holder tints the shared shape drawable and colours the label. Binding
 * sets the label text, forces a square size and installs a click listener that reports the item's
 * answer to whatever adapter listener is set at that moment.
 */
package com.talsano.surveys.presentation.question.shape.micro.adapters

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
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.presentation.base.DebouncingOnClickListener
import com.talsano.surveys.presentation.theming.ColorHelper

internal class MicroShapeHorizontalAdapter(
    items: List<QuestionPointAnswer>,
    colorScheme: MicroColorScheme,
    shapeDrawable: Drawable?,
    private val itemWidth: Int,
) : MicroShapeAdapter(items, colorScheme, shapeDrawable) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_micro_shape_horizontal, parent, false)
        return HorizontalVH(view, colorScheme)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates HorizontalVH.
        val item = items[position]
        (holder as HorizontalVH).onBind(item, listener, itemWidth)
    }

    /**
     * Inner, so holders can read the adapter's shapeDrawable.
     */
    inner class HorizontalVH(
        view: View,
        colorScheme: MicroColorScheme
    ) : RecyclerView.ViewHolder(view) {
        private val shapeImageview: ImageView = view.findViewById(R.id.item_micro_shape_horizontal_image)
        private val labelTextView: TextView = view.findViewById(R.id.item_micro_shape_horizontal_label)

        init {
            // Every holder sets the same Drawable instance as its background, so the colour filter
            // lands on that one shared object. With no drawable, the image stays blank.
            if (shapeDrawable != null) {
                val shapeColor = ColorHelper.getArgbValue(
                    colorScheme.answer,
                    MicroColorControlOpacity.ShapeNotSelected.opacityValue
                )
                // SRC_IN keeps the drawable's shape and paints it entirely in the computed colour.
                val shapeBlendMode = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    shapeColor,
                    BlendModeCompat.SRC_IN
                )
                shapeImageview.background = shapeDrawable
                shapeImageview.background.colorFilter = shapeBlendMode
            }
            labelTextView.setTextColor(colorScheme.answer)
        }

        fun onBind(
            item: QuestionPointAnswer,
            listener: MicroShapeAdapter.Listener?,
            itemSize: Int
        ) {
            labelTextView.text = item.possibleAnswer

            // Width and height both take itemSize, so the shape is square. Reassigning
            // layoutParams makes the view request a new layout, which mutating the params alone
            // does not.
            val params = shapeImageview.layoutParams
            params.width = itemSize
            params.height = itemSize

            shapeImageview.layoutParams = params

            // This is set anew on every bind, so a recycled view reports its current item. The
            // listener is captured here, so one set later only reaches rows after they are
            // rebound.
            itemView.setOnClickListener(object : DebouncingOnClickListener() {
                override fun doClick(v: View?) {
                    listener?.onShapeItemClick(item)
                }
            })
        }
    }
}
