// A small stand-in for the Android-PickerView library (com.bigkoo.pickerview), written for this app.
package com.bigkoo.pickerview.builder

import android.content.Context
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import java.util.Calendar

/** Collects the options of a date picker; [build] makes the picker. */
class TimePickerBuilder(internal val context: Context, internal val listener: OnTimeSelectListener) {
    internal var date: Calendar? = null
    internal var startDate: Calendar? = null
    internal var endDate: Calendar? = null
    internal var title: String? = null
    internal var cancelColor: Int? = null
    internal var submitColor: Int? = null
    internal var titleBgColor: Int? = null

    /** The platform date picker chooses its own number of rows, so this is ignored. */
    fun setItemVisibleCount(count: Int) = this

    fun setCancelColor(color: Int) = apply { cancelColor = color }

    fun setSubmitColor(color: Int) = apply { submitColor = color }

    fun setTitleText(text: String) = apply { title = text }

    fun setDate(date: Calendar) = apply { this.date = date }

    fun setRangDate(startDate: Calendar, endDate: Calendar) = apply {
        this.startDate = startDate
        this.endDate = endDate
    }

    fun setTitleBgColor(color: Int) = apply { titleBgColor = color }

    fun build() = TimePickerView(this)
}
