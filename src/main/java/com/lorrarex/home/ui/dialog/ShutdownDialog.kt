/*
 * Bottom sheet that lists the auto-stop choices for audio playback and saves the chosen one to
 * AudioPlayServiceManager. init fills the options list from the manager's current setting, then
 * gives that same list to a single-type BRV adapter whose row binder sends taps to selectOption.
 * Fixed choices are saved at once. The two custom choices open a second dialog and only save,
 * re-mark the list and close this sheet once that dialog confirms. Each confirmed choice clears
 * every isSelected flag, marks one row, refreshes the adapter and closes the sheet 300 ms later on
 * the main looper.
 */
package com.lorrarex.home.ui.dialog

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drake.brv.BindingAdapter
import com.drake.brv.utils.linear
import com.drake.brv.utils.setup
import com.lorrarex.common.utils.singleClick
import com.lorrarex.home.R
import com.lorrarex.home.bean.ShutdownOptionItem
import com.lorrarex.home.databinding.ItemShutdownOptionBinding
import com.lorrarex.home.ui.service.AudioPlayServiceManager

/**
 * 定时关闭弹窗
 */
class ShutdownDialog(mContext: Context) : BaseBottomDialog(mContext) {

    private lateinit var rvOptions: RecyclerView
    private val options = mutableListOf<ShutdownOptionItem>()

    // 当前选中的选项
    private var selectedOption: AudioPlayServiceManager.ShutdownOption = AudioPlayServiceManager.ShutdownOption.DISABLED

    override fun layoutId(): Int = R.layout.dialog_shutdown

    override fun init() {
        // Must run before setupRecyclerView, so the list given to the adapter's models already
        // holds all nine rows.
        setupOptions()
        setupRecyclerView()

        // 关闭按钮
        findViewById<TextView>(R.id.tvClose).singleClick {
            dismiss()
        }
    }

    /**
     * 初始化选项列表
     */
    private fun setupOptions() {
        // Cleared first so that running this again never leaves duplicate rows.
        options.clear()

        // 获取当前设置的选项
        val currentOption = AudioPlayServiceManager.currentShutdownOption

        // Each flag is compared against the single stored option, so at most one row starts
        // checked. Only the custom-time label shows a value: a stored shutdownDuration of 5400000
        // divided by 60000 reads as "自定义时间 (90分钟)".
        options.addAll(
            listOf(
                ShutdownOptionItem(
                    AudioPlayServiceManager.ShutdownOption.DISABLED,
                    "不开启",
                    isSelected = currentOption == AudioPlayServiceManager.ShutdownOption.DISABLED
                ),
                ShutdownOptionItem(
                    AudioPlayServiceManager.ShutdownOption.CURRENT_AUDIO,
                    "播放完当前音频",
                    isSelected = currentOption == AudioPlayServiceManager.ShutdownOption.CURRENT_AUDIO
                ),
                ShutdownOptionItem(
                    AudioPlayServiceManager.ShutdownOption.TWO_AUDIOS,
                    "播放2个",
                    isSelected = currentOption == AudioPlayServiceManager.ShutdownOption.TWO_AUDIOS
                ),
                ShutdownOptionItem(
                    AudioPlayServiceManager.ShutdownOption.THREE_AUDIOS,
                    "播放3个",
                    isSelected = currentOption == AudioPlayServiceManager.ShutdownOption.THREE_AUDIOS
                ),
                ShutdownOptionItem(
                    AudioPlayServiceManager.ShutdownOption.CUSTOM_COUNT,
                    "自定义个数",
                    isSelected = currentOption == AudioPlayServiceManager.ShutdownOption.CUSTOM_COUNT
                ),
                ShutdownOptionItem(
                    AudioPlayServiceManager.ShutdownOption.FIFTEEN_MINUTES,
                    "15分钟",
                    isSelected = currentOption == AudioPlayServiceManager.ShutdownOption.FIFTEEN_MINUTES
                ),
                ShutdownOptionItem(
                    AudioPlayServiceManager.ShutdownOption.THIRTY_MINUTES,
                    "30分钟",
                    isSelected = currentOption == AudioPlayServiceManager.ShutdownOption.THIRTY_MINUTES
                ),
                ShutdownOptionItem(
                    AudioPlayServiceManager.ShutdownOption.SIXTY_MINUTES,
                    "60分钟",
                    isSelected = currentOption == AudioPlayServiceManager.ShutdownOption.SIXTY_MINUTES
                ),
                ShutdownOptionItem(
                    AudioPlayServiceManager.ShutdownOption.CUSTOM_TIME,
                    if (currentOption == AudioPlayServiceManager.ShutdownOption.CUSTOM_TIME) {
                        "自定义时间 (${AudioPlayServiceManager.shutdownDuration / 60000}分钟)"
                    } else {
                        "自定义时间"
                    },
                    isSelected = currentOption == AudioPlayServiceManager.ShutdownOption.CUSTOM_TIME
                )
            )
        )
    }

    /**
     * 设置RecyclerView
     */
    private fun setupRecyclerView() {
        rvOptions = findViewById(R.id.rvOptions)

        // Rows are laid out vertically, the single model type maps to the item layout, and every
        // bind goes through bindOptionItem.
        rvOptions.linear().setup {
            addType<ShutdownOptionItem>(R.layout.item_shutdown_option)
            onBind {
                bindOptionItem(this)
            }
        }.models = options
    }

    /**
     * 绑定选项项
     */
    private fun bindOptionItem(holder: BindingAdapter.BindingViewHolder) {
        // Binding and model come from the holder being bound, so the click listener set below
        // captures this row's own item.
        val binding = holder.getBinding<ItemShutdownOptionBinding>()
        val item = holder.getModel<ShutdownOptionItem>()

        binding.tvOptionTitle.text = item.title
        binding.cbOption.isChecked = item.isSelected
        // The checked row gets its own title colour. The else branch resets recycled views that
        // showed a checked row before.
        binding.tvOptionTitle.setTextColor(
            if (item.isSelected)
                Color.parseColor("#78512A")
            else Color.parseColor("#4F4F4F")
        )

        // 点击事件
        binding.root.singleClick {
            selectOption(item)
        }

        // CheckBox点击事件（禁用，使用整行点击）
        binding.cbOption.isClickable = false
        // With the CheckBox neither clickable nor focusable, taps reach the row's listener, so the
        // box only mirrors isSelected.
        binding.cbOption.isFocusable = false
    }

    /**
     * 选择选项
     */
    private fun selectOption(selectedItem: ShutdownOptionItem) {

        // The two custom options change no state here. If their second dialog closes without
        // confirming, this sheet stays open and the old choice remains.
        when (selectedItem.option) {
            AudioPlayServiceManager.ShutdownOption.CUSTOM_TIME -> {
                showCustomTimeDialog()
            }

            AudioPlayServiceManager.ShutdownOption.CUSTOM_COUNT -> {
                showCustomCountDialog()
            }

            else -> {
                updateSelection(selectedItem)
                // Saved after the list is re-marked. The dismiss below is posted, so the updated
                // check stays visible for 300 ms before the sheet closes.
                AudioPlayServiceManager.setShutdownOption(selectedItem.option, selectedItem.inputValue)
                // 延迟关闭弹窗，让用户看到选择效果
                Handler(Looper.getMainLooper()).postDelayed({
                    dismiss()
                }, 300)
            }
        }
    }

    /**
     * Shared by all three selection paths so that exactly one row is checked afterwards.
     */
    private fun updateSelection(selectedItem: ShutdownOptionItem) {
        // 更新选中状态
        options.forEach { it.isSelected = false }
        selectedItem.isSelected = true
        // Records the choice made in this sheet; the saved setting itself lives in the manager.
        selectedOption = selectedItem.option
        // A full refresh is used because both the previously checked row and the new one change.
        // The ?. skips it when no adapter is set.
        rvOptions.adapter?.notifyDataSetChanged()
    }

    /**
     * 显示自定义时间对话框
     */
    private fun showCustomTimeDialog() {
        val dialog = CustomTimeDialog(context).apply {
            // Confirming converts to whole minutes, so 1 hour 30 minutes gives 90, saved as the
            // string "90". The row's label is not rebuilt here; only setupOptions writes the
            // minutes into it.
            setOnConfirmListener { hours, minutes ->
                val totalMinutes = hours * 60 + minutes

                // 保存自定义时间设置
                AudioPlayServiceManager.setShutdownOption(
                    AudioPlayServiceManager.ShutdownOption.CUSTOM_TIME,
                    totalMinutes.toString()
                )
                // 更新选项显示
                options.firstOrNull { it.option == AudioPlayServiceManager.ShutdownOption.CUSTOM_TIME }
                    ?.let {
                        updateSelection(it)
                    }

                // 延迟关闭弹窗
                Handler(Looper.getMainLooper()).postDelayed({
                    // Qualified with this@ShutdownDialog because inside apply a bare dismiss would
                    // resolve to the apply receiver first.
                    this@ShutdownDialog.dismiss()
                }, 300)
            }
        }
        dialog.show()
    }

    /**
     * 显示自定义个数对话框
     */
    private fun showCustomCountDialog() {
        val dialog = CustomCountDialog(context).apply {
            // Follows the same flow as the custom-time path: save the count as a string, re-mark
            // its row, then close after 300 ms.
            setOnConfirmListener { count ->
                AudioPlayServiceManager.setShutdownOption(
                    AudioPlayServiceManager.ShutdownOption.CUSTOM_COUNT,
                    count.toString()
                )

                // 更新选项显示
                options.firstOrNull { it.option == AudioPlayServiceManager.ShutdownOption.CUSTOM_COUNT }
                    ?.let {
                        updateSelection(it)
                    }
                // 延迟关闭弹窗
                Handler(Looper.getMainLooper()).postDelayed({
                    this@ShutdownDialog.dismiss()
                }, 300)
            }
        }
        dialog.show()
    }
}
