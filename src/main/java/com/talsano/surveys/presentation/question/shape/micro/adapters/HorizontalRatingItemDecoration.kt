/*
 * Adds horizontal gaps around each rating item. The outer edges of the first and last items get
 * the calculated side padding, and every inner edge gets half the item spacing. Neighbours
 * therefore end up itemSpacing apart, for example 8 + 8 for a spacing of 16.
 */
package com.talsano.surveys.presentation.question.shape.micro.adapters

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.talsano.surveys.utils.RecyclerViewMetricsCalculator

internal class HorizontalRatingItemDecoration(
    private val itemCount: Int,
    private val metrics: RecyclerViewMetricsCalculator.LayoutMetricsResult
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        rect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val itemPosition = parent.getChildAdapterPosition(view)
        rect.left = if (itemPosition == 0) metrics.sidePadding
        else metrics.itemSpacing / 2
        rect.right = if (itemPosition == itemCount - 1) metrics.sidePadding
        else metrics.itemSpacing / 2
    }
}
