package com.talsano.surveys.utils

import kotlin.math.max
import kotlin.math.min

/**
 * Fits a row of items into the screen width. All values are in px.
 */
internal object RecyclerViewMetricsCalculator {

    class LayoutMetricsResult(
        val itemWidth: Int,
        val itemSpacing: Int,
        val sidePadding: Int
    )

    /**
     * Items take itemSize, or less when the row would not fit between the page paddings; the
     * width left over is split between the two sides. For example, width 1080, padding 48, spacing
     * 24, size 144 and 5 items: items stay 144 and each side gets (984 - 720 - 96) / 2 = 84.
     */
    fun computeLayoutMetrics(
        screenWidth: Int,
        pagePadding: Int,
        itemSpacing: Int,
        itemSize: Int,
        itemCount: Int
    ): LayoutMetricsResult {
        val availableWidth = screenWidth - 2 * pagePadding
        val totalSpacing = itemSpacing * max(itemCount - 1, 0)
        val itemWidth = min(itemSize, (availableWidth - totalSpacing) / max(itemCount, 1))
        val sidePadding = (availableWidth - totalSpacing - itemWidth * itemCount) / 2
        return LayoutMetricsResult(itemWidth, itemSpacing, sidePadding)
    }
}
