/*
 * Lets the user pick a duration as hours 0–23 and minutes 0–59 on two independent wheels, and
 * passes both values to the confirm listener. Each wheel's listener writes its index straight into
 * selectedHour or selectedMinute, because the index equals the value shown. Confirm reads both
 * fields at tap time, so a wheel the user never moved reports its default. Cancel closes the
 * dialog without calling the listener.
 */
package com.lorrarex.home.ui.dialog

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import com.contrarywind.listener.OnItemSelectedListener
import com.contrarywind.view.WheelView
import com.lorrarex.common.utils.singleClick
import com.lorrarex.home.R
import com.lorrarex.home.adapter.ArrayWheelAdapter

class CustomTimeDialog(mContext: Context) : BaseBottomDialog(mContext) {

    private lateinit var wheelHour: WheelView
    private lateinit var wheelMinute: WheelView
    private lateinit var tvConfirm: TextView
    private lateinit var tvCancel: TextView

    private var onConfirmListener: ((hour: Int, minute: Int) -> Unit)? = null
    private var selectedHour = 0
    /**
     * The defaults give 0 hours and 30 minutes. They also seed the wheels' starting positions, so
     * changing them moves the initial items.
     */
    private var selectedMinute = 30

    override fun layoutId(): Int {
        return R.layout.dialog_custom_time
    }

    fun setOnConfirmListener(listener: (hour: Int, minute: Int) -> Unit) {
        onConfirmListener = listener
    }

    override fun init() {
        wheelHour = findViewById(R.id.wheelHour)
        wheelMinute = findViewById(R.id.wheelMinute)
        tvConfirm = findViewById(R.id.tvConfirm)
        tvCancel = findViewById(R.id.tvCancel)

        setupWheelViews()
        setupButtons()
    }

    private fun setupWheelViews() {
        // Parsed once and shared by both wheels for their centre and outer text.
        val textColor = Color.parseColor("#835505")

        // 小时选择器
        val hours = (0..23).map { "${it}小时" }
        wheelHour.adapter = ArrayWheelAdapter(hours)
        wheelHour.currentItem = selectedHour
        wheelHour.setCyclic(false)
        wheelHour.setTextColorCenter(textColor)
        wheelHour.setTextColorOut(textColor)
        wheelHour.setTextSize(16f)
        wheelHour.setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                selectedHour = index
            }
        })

        // 分钟选择器
        val minutes = (0..59).map { "${it}分" }
        wheelMinute.adapter = ArrayWheelAdapter(minutes)
        wheelMinute.currentItem = selectedMinute
        wheelMinute.setCyclic(false)
        wheelMinute.setTextColorCenter(textColor)
        wheelMinute.setTextColorOut(textColor)
        wheelMinute.setTextSize(16f)
        wheelMinute.setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                selectedMinute = index
            }
        })
    }

    private fun setupButtons() {
        tvConfirm.singleClick {
            // Nothing here rejects hour 0 with minute 0, so the listener receives whatever pair is
            // selected.
            onConfirmListener?.invoke(selectedHour, selectedMinute)
            // Dismissal is delayed by 300 ms, so the dialog stays on screen briefly after the
            // listener returns.
            Handler(Looper.getMainLooper()).postDelayed({
                dismiss()
            }, 300)
        }

        tvCancel.singleClick {
            dismiss()
        }
    }
}
