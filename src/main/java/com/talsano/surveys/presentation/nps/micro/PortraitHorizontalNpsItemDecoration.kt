package com.talsano.surveys.presentation.nps.micro

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class PortraitHorizontalNpsItemDecoration(
    private val itemSize: Int,
    private val innerSpacing: Int,
    private val sideSpacing: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        rect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
    ) {
        // Position 0 is taken as the first row's start and position 1 as the second's, matching
        // the two-span fill order.
        val itemPosition = parent.getChildAdapterPosition(view)
        // The second row is shifted by half an item so its items sit between those of the first row.
        rect.left = if (isFirstRowFirstItem(itemPosition)) sideSpacing
                    else if (isSecondRowFirstItem(itemPosition)) sideSpacing + (itemSize + innerSpacing) / 2
                    else innerSpacing
        // The bottom offset of one inner spacing separates the two rows.
        rect.bottom = innerSpacing
    }

    private fun isFirstRowFirstItem(itemPosition: Int): Boolean = itemPosition == 0

    private fun isSecondRowFirstItem(itemPosition: Int): Boolean = itemPosition == 1
}
