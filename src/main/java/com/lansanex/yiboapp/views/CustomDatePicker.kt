/*
 * A date-and-time dialog made of five NumberPicker wheels. The year wheel spans the years from
 * startTime to endTime, and the day wheel's top follows the chosen month. confirm rebuilds a
 * Calendar from the wheels, clamps it to start and end, and formats it. show must be called to
 * seed the wheels and open the dialog.
 */
package com.lansanex.yiboapp.views

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.NumberPicker
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * A dialog of year, month, day, hour and minute wheels between [startTime] and [endTime], both in
 * [format]; confirming calls [callback] with the picked time in [format], kept within them.
 */
class CustomDatePicker(context: Context, private val callback: (String) -> Unit, startTime: String,
                       endTime: String, private val format: String) {
    private val start = calendar(startTime)
    private val end = calendar(endTime)
    /**
     * Only the year is bounded by start and end; months, days and times outside them are clamped
     * on confirm.
     */
    private val year = NumberPicker(context).apply { minValue = start[Calendar.YEAR]; maxValue = end[Calendar.YEAR] }
    private val month = NumberPicker(context).apply { minValue = 1; maxValue = 12 }
    private val day = NumberPicker(context).apply { minValue = 1; maxValue = 31 }
    private val hour = NumberPicker(context).apply { minValue = 0; maxValue = 23 }
    private val minute = NumberPicker(context).apply { minValue = 0; maxValue = 59 }
    private val dialog = Dialog(context)

    init {
        year.setOnValueChangedListener { _, _, _ -> updateDays() }
        month.setOnValueChangedListener { _, _, _ -> updateDays() }
        dialog.setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(LinearLayout(context).apply { listOf(year, month, day, hour, minute).forEach { addView(it) } })
            addView(Button(context).apply {
                text = "确定"
                setOnClickListener { confirm() }
            })
        })
    }

    /** Shows or hides the hour and minute wheels. */
    fun showSpecificTime(show: Boolean) {
        hour.visibility = if (show) View.VISIBLE else View.GONE
        minute.visibility = hour.visibility
    }

    /** Lets the wheels wrap around. */
    fun setIsLoop(loop: Boolean) {
        listOf(year, month, day, hour, minute).forEach { it.wrapSelectorWheel = loop }
    }

    /** Opens the picker at [time], in [format] or as "yyyy-MM-dd". */
    fun show(time: String) {
        val c = calendar(time)
        year.value = c[Calendar.YEAR]
        month.value = c[Calendar.MONTH] + 1
        updateDays()
        // updateDays runs first so the day wheel allows, say, 31 in a 31-day month, because
        // NumberPicker clamps any value outside its range.
        day.value = c[Calendar.DAY_OF_MONTH]
        hour.value = c[Calendar.HOUR_OF_DAY]
        minute.value = c[Calendar.MINUTE]
        dialog.show()
    }

    private fun calendar(time: String) = Calendar.getInstance().apply {
        // A time of ten characters or fewer parses as a date alone, at midnight; an unparsable
        // time throws ParseException.
        this.time = SimpleDateFormat(if (time.length <= 10) "yyyy-MM-dd" else format, Locale.CHINA).parse(time)!!
    }

    private fun updateDays() {
        val c = Calendar.getInstance().apply { clear(); set(year.value, month.value - 1, 1) }
        // For example, year 2024 and month 2 give 29, and a day already past the new top is
        // clamped to it by NumberPicker.
        day.maxValue = c.getActualMaximum(Calendar.DAY_OF_MONTH)
    }

    private fun confirm() {
        // clear() zeroes seconds and milliseconds. The hour and minute wheels still count with
        // their last values even while hidden.
        val c = Calendar.getInstance().apply {
            clear()
            set(year.value, month.value - 1, day.value, hour.value, minute.value)
        }
        // When the pick is out of range, start or end itself is used, so the result keeps their
        // seconds.
        val picked = if (c.before(start)) start else if (c.after(end)) end else c
        callback(SimpleDateFormat(format, Locale.CHINA).format(picked.time))
        dialog.dismiss()
    }
}
