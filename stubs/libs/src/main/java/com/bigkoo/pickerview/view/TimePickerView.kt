// A small stand-in for the Android-PickerView library (com.bigkoo.pickerview), written for this app.
package com.bigkoo.pickerview.view

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import java.util.Calendar

/** A platform date picker dialog; confirming hands the chosen day (at 00:00) to the listener. */
class TimePickerView internal constructor(private val options: TimePickerBuilder) {
    private var dialog: DatePickerDialog? = null

    fun show() {
        val dialog = dialog ?: create().also { dialog = it }
        dialog.show()
        options.submitColor?.let { dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(it) }
        options.cancelColor?.let { dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(it) }
    }

    private fun create(): DatePickerDialog {
        val start = options.date ?: Calendar.getInstance()
        // Unlike Android-PickerView, which draws its own scrolling wheels, this stub opens the
        // platform DatePickerDialog, so only a year, month and day can be chosen.
        val dialog = DatePickerDialog(options.context, { picker, year, month, day ->
            val date = Calendar.getInstance().apply {
                clear()
                set(year, month, day)
            }.time
            options.listener.onTimeSelect(date, picker)
        }, start[Calendar.YEAR], start[Calendar.MONTH], start[Calendar.DAY_OF_MONTH])
        options.startDate?.let { dialog.datePicker.minDate = it.timeInMillis }
        options.endDate?.let { dialog.datePicker.maxDate = it.timeInMillis }
        options.title?.let { title ->
            val padding = (16 * options.context.resources.displayMetrics.density).toInt()
            dialog.setCustomTitle(TextView(options.context).apply {
                text = title
                textSize = 18f
                setPadding(padding, padding, padding, padding)
                options.titleBgColor?.let { setBackgroundColor(it) }
            })
        }
        return dialog
    }
}
