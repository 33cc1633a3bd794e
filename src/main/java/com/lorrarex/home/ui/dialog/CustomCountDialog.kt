/*
 * Lets the user pick a count from 1 to 20 on a wheel and reports it through the confirm listener.
 * The wheel's listener keeps selectedCount in step with the shown item, and confirm passes that
 * value on before closing. A listener must be set with setOnConfirmListener before the confirm
 * tap, or the pick is dropped.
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

class CustomCountDialog(mContext: Context) : BaseBottomDialog(mContext) {

    private lateinit var wheelCount: WheelView
    private lateinit var tvConfirm: TextView
    private lateinit var tvCancel: TextView

    private var onConfirmListener: ((count: Int) -> Unit)? = null
    /**
     * Starts at 10. The wheel index is the count minus one, so 10 shows as index 9.
     */
    private var selectedCount = 10

    override fun layoutId(): Int {
        return R.layout.dialog_custom_count
    }

    fun setOnConfirmListener(listener: (count: Int) -> Unit) {
        onConfirmListener = listener
    }

    override fun init() {
        wheelCount = findViewById(R.id.wheelCount)
        tvConfirm = findViewById(R.id.tvConfirm)
        tvCancel = findViewById(R.id.tvCancel)

        setupWheelView()
        setupButtons()
    }

    private fun setupWheelView() {
        val counts = (1..20).map { "${it}个" }
        wheelCount.adapter = ArrayWheelAdapter(counts)
        wheelCount.currentItem = selectedCount - 1
        wheelCount.setCyclic(false)

        val textColor = Color.parseColor("#835505")
        wheelCount.setTextColorCenter(textColor)
        wheelCount.setTextColorOut(textColor)
        wheelCount.setTextSize(16f)

        wheelCount.setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                // Index 0 holds "1个", so index 0 gives count 1 and the last index, 19, gives 20.
                selectedCount = index + 1
            }
        })
    }

    private fun setupButtons() {
        tvConfirm.singleClick {
            onConfirmListener?.invoke(selectedCount)
            // The dismiss is posted to the main looper 300 ms after the listener returns, instead
            // of running right away.
            Handler(Looper.getMainLooper()).postDelayed({
                dismiss()
            }, 300)
        }

        tvCancel.singleClick {
            dismiss()
        }
    }
}
