/*
 * Shows a scrolling list of strings in which a snap helper brings one item to rest at the snap
 * point, and reports the value that ends up there. setupView must run first, because it creates
 * the adapter; until then setWheelData and setNewValue do nothing. When scrolling stops, the
 * snapped row's position is compared with currentSnapPosition, and onValueChanged fires only when
 * the two differ. setNewValue updates that same field, so the row it selects is treated as already
 * reported.
 */
package com.talsano.surveys.presentation.question.date.micro

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.talsano.surveys.R
import com.talsano.surveys.entities.survey.theme.MicroColorScheme

internal class MicroWheelPickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defAttrs: Int = 0
) : FrameLayout(context, attrs, defAttrs) {

    private val wheelRecyclerView: RecyclerView
    private val wheelLayoutManager: LinearLayoutManager
    private val wheelSnapHelper: LinearSnapHelper
    private var wheelAdapter: MicroWheelPickerAdapter? = null
    var onValueChanged: ((value: String) -> Unit)? = null
    private var currentSnapPosition: Int = 0

    init {
        View.inflate(context, R.layout.view_micro_wheel_picker, this)

        wheelRecyclerView = findViewById(R.id.view_micro_wheel_picker_recycler)
        // The cast expects the inflated layout to have already given the recycler a
        // LinearLayoutManager; otherwise construction fails.
        wheelLayoutManager = wheelRecyclerView.layoutManager as LinearLayoutManager

        wheelSnapHelper = LinearSnapHelper().apply {
            attachToRecyclerView(wheelRecyclerView)
        }
        // Reports the value under the snap point once scrolling has settled on a new item
        wheelRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        val snapPosition = getSnapPosition(wheelSnapHelper, recyclerView)
                        val isNewPosition = currentSnapPosition != snapPosition
                        if (isNewPosition) {
                            wheelAdapter?.data?.get(snapPosition)?.let {
                                onValueChanged?.invoke(it)
                                // The position is saved only once a value has been delivered, so a
                                // settle with no adapter data leaves the old position in place.
                                currentSnapPosition = snapPosition
                            }
                        }
                    }
                    else -> {}
                }
            }
        })
    }

    /**
     * Returns -1 when there is no layout manager or no snap view, for example with an empty list;
     * otherwise it returns the adapter position of the child the snap helper would align.
     */
    private fun getSnapPosition(snapHelper: SnapHelper, recyclerView: RecyclerView): Int {
        val layoutManager = recyclerView.layoutManager ?: return -1
        val snapView = snapHelper.findSnapView(layoutManager) ?: return -1
        return layoutManager.getPosition(snapView)
    }

    fun setupView(colorScheme: MicroColorScheme) {
        wheelAdapter = MicroWheelPickerAdapter(colorScheme)
        wheelRecyclerView.adapter = wheelAdapter
    }

    fun setWheelData(data: List<String>) {
        wheelAdapter?.data = data
    }

    fun setNewValue(newValue: String) {
        // Storing the index before scrolling means that a later settle on that same row is not
        // reported. Example: with data [Jan, Feb, Mar], setNewValue("Feb") stores 1 and scrolls to
        // row 1.
        wheelAdapter?.data?.indexOf(newValue)?.let { index ->
            currentSnapPosition = index
            wheelLayoutManager.scrollToPosition(index)
        }
    }
}
