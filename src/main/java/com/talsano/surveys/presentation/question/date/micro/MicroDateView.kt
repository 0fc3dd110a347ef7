/*
 * Provides a three-wheel date picker (day, month, year) backed by a Calendar that callers read
 * after the user scrolls. The month wheel shows twelve localized month names generated once. Wheel
 * selections are turned back into Calendar fields by adding the difference from the current value.
 * Changing month or year rebuilds the day wheel so it lists that month's days. setup fills the
 * wheels and attaches their listeners, and applyColorScheme tints the overlay and each wheel.
 */
package com.talsano.surveys.presentation.question.date.micro

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat

import com.talsano.surveys.R
import com.talsano.surveys.entities.colors.MicroColorControlOpacity
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.presentation.theming.ColorHelper

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The year wheel spans from YEARS_BACK years before to YEARS_FORWARD years after the current year,
 * inclusive. For current year Y that is Y-80 through Y+20, which is 101 entries.
 */
private const val YEARS_BACK = 80

private const val YEARS_FORWARD = 20

class MicroDateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defAttrs: Int = 0
) : FrameLayout(context, attrs, defAttrs) {

    private val dayWheelView: MicroWheelPickerView
    private val monthWheelView: MicroWheelPickerView
    private val yearWheelView: MicroWheelPickerView
    private val wheelOverlayView: View

    /**
     * LLLL yields the standalone full month name in the device locale.
     */
    private val monthDateFormatter = SimpleDateFormat("LLLL", Locale.getDefault())

    // Fixed starting point (1 January) used only to produce the localized month names
    private val monthsCalendar = Calendar.getInstance().apply {
        set(2020, Calendar.JANUARY, 1)
    }

    /**
     * Each step formats and then advances one month, so index i holds the name for Calendar.MONTH
     * value i, with 0 being January.
     */
    private val currentMonths = List(12) {
        val month = monthDateFormatter.format(monthsCalendar.time)
        monthsCalendar.add(Calendar.MONTH, 1)
        month
    }

    /**
     * Starts at the current moment and is changed in place by the wheel listeners, so reading it
     * gives the live selection.
     */
    var calendar: Calendar = Calendar.getInstance(Locale.getDefault())
        private set

    init {
        val currentView = View.inflate(context, R.layout.view_micro_date, this)
        dayWheelView = currentView.findViewById(R.id.view_micro_date_day_wheel)
        monthWheelView = currentView.findViewById(R.id.view_micro_date_month_wheel)
        yearWheelView = currentView.findViewById(R.id.view_micro_date_year_wheel)
        wheelOverlayView = currentView.findViewById(R.id.view_micro_date_overlay)
    }

    fun applyColorScheme(colorScheme: MicroColorScheme) {
        val overlayColor = ColorHelper.getArgbValue(
            colorScheme.answer,
            MicroColorControlOpacity.DatePickerOverlay.opacityValue
        )
        // SRC_IN paints the overlay drawable in overlayColor while keeping the drawable's own
        // shape.
        wheelOverlayView.background.colorFilter =
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                overlayColor,
                BlendModeCompat.SRC_IN
            )
        dayWheelView.setupView(colorScheme)
        monthWheelView.setupView(colorScheme)
        yearWheelView.setupView(colorScheme)
    }

    /**
     * A null date leaves calendar as it is, which is the current moment on a fresh view.
     */
    fun setup(date: Date?) {
        if (date != null) {
            calendar.time = date
        }
        setupDayWheel { newValue ->
            updateCalendar(
                oldValue = calendar.get(Calendar.DAY_OF_MONTH),
                newValue = newValue.toInt(),
                field = Calendar.DAY_OF_MONTH
            )
        }
        setupMonthWheel { month ->
            val newValue = currentMonths.indexOf(month)
            updateCalendar(
                oldValue = calendar.get(Calendar.MONTH),
                newValue = newValue,
                field = Calendar.MONTH
            )
            // Month and year changes can alter the month's length, so the day wheel is rebuilt
            // after them but not after a day change.
            recalculateDaysCount()
        }
        setupYearWheel { newValue ->
            updateCalendar(
                oldValue = calendar.get(Calendar.YEAR),
                newValue = newValue.toInt(),
                field = Calendar.YEAR
            )
            recalculateDaysCount()
        }
    }

    private fun setupDayWheel(listener: (String) -> Unit) {
        val daysCount = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        val days = List(daysCount) { (it + 1).toString() }
        dayWheelView.setWheelData(days)
        dayWheelView.setNewValue(calendar.get(Calendar.DAY_OF_MONTH).toString())
        dayWheelView.onValueChanged = listener
    }

    private fun setupMonthWheel(listener: (String) -> Unit) {
        monthWheelView.setWheelData(currentMonths)
        val currentMonth = currentMonths[calendar.get(Calendar.MONTH)]
        monthWheelView.setNewValue(currentMonth)
        monthWheelView.onValueChanged = listener
    }

    private fun setupYearWheel(listener: (String) -> Unit) {
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        val years = (currentYear - YEARS_BACK..currentYear + YEARS_FORWARD).map {
            it.toString()
        }
        yearWheelView.setWheelData(years)
        yearWheelView.setNewValue(calendar.get(Calendar.YEAR).toString())
        yearWheelView.onValueChanged = listener
    }

    /**
     * Adds the difference instead of setting the field so that Calendar clamps the day. For
     * example, on 31 January, picking February adds one month and gives 28 or 29 February rather
     * than rolling into March.
     */
    private fun updateCalendar(oldValue: Int, newValue: Int, field: Int) {
        val difference = newValue - oldValue
        calendar.add(field, difference)
    }

    /**
     * Lists days from 1 to the new month's actual maximum (29 for February in a leap year) and
     * reselects the calendar's day, which add has already clamped.
     */
    private fun recalculateDaysCount() {
        val daysCount = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        val days = List(daysCount) { (it + 1).toString() }
        dayWheelView.setWheelData(days)
        dayWheelView.setNewValue(calendar.get(Calendar.DAY_OF_MONTH).toString())
    }
}
