/*
 * Shows a bottom-centred popup with a vertical volume bar and minus and plus buttons. These set
 * background-music volume on both ExoBgmServicePlayerManager and DualChannelPlayerManager and save
 * the level under "voiceNum". Views are looked up in onViewCreated, and showPopupWindow then
 * restores the saved level (default 20) and starts a 10-second timer on the main-thread handler.
 * Every touch, drag or button press pushes that timer back, so the popup dismisses itself 10
 * seconds after the last interaction, and onDismiss drops any pending dismissal.
 */
package com.lorrarex.home.ui.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.lorrarex.common.utils.SPUtils
import com.lorrarex.home.R
import com.lorrarex.home.utils.DualChannelPlayerManager
import com.lorrarex.home.utils.ExoBgmServicePlayerManager
import razerdp.basepopup.BasePopupWindow

class VoicePopup(context: Context) : BasePopupWindow(context) {
    private lateinit var seekBar: VerticalSeekBar
    private lateinit var tvSubtract: TextView
    private lateinit var tvAdd: TextView
    private val autoHideHandler = Handler(Looper.getMainLooper())
    /**
     * Kept as one instance so that removeCallbacks can find and drop the exact runnable that
     * postDelayed queued.
     */
    private val autoHideRunnable = Runnable { dismiss() }
    private val AUTO_HIDE_DELAY = 10000L // 10秒后自动隐藏

    init {
        setContentView(R.layout.popup_voice)
        setPopupGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        setBackgroundColor(0)
    }

    override fun onViewCreated(contentView: View) {
        seekBar = contentView.findViewById(R.id.seekBar)
        tvSubtract = contentView.findViewById(R.id.tvSubtract)
        tvAdd = contentView.findViewById(R.id.tvAdd)

        // 设置滑动条监听器
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // A progress of 35 becomes a volume of 0.35f for both players.
                ExoBgmServicePlayerManager.setVolume(progress / 100f)
                DualChannelPlayerManager.setBgmVolume(progress / 100f)
                SPUtils.putIntSp("voiceNum", progress)
                resetAutoHideTimer() // 用户操作时重置定时器
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                resetAutoHideTimer() // 用户触摸时重置定时器
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                resetAutoHideTimer() // 用户停止触摸时重置定时器
            }
        })

        // 减音量按钮
        tvSubtract.setOnClickListener {
            seekBar.progress = seekBar.progress - 10
            ExoBgmServicePlayerManager.setVolume(seekBar.progress / 100f)
            DualChannelPlayerManager.setBgmVolume(seekBar.progress / 100f)
            SPUtils.putIntSp("voiceNum", seekBar.progress)
            resetAutoHideTimer() // 用户操作时重置定时器
        }

        // 加音量按钮
        tvAdd.setOnClickListener {
            seekBar.progress = seekBar.progress + 10
            ExoBgmServicePlayerManager.setVolume(seekBar.progress / 100f)
            DualChannelPlayerManager.setBgmVolume(seekBar.progress / 100f)
            SPUtils.putIntSp("voiceNum", seekBar.progress)
            resetAutoHideTimer() // 用户操作时重置定时器
        }
    }

    override fun showPopupWindow(anchorView: View?) {
        super.showPopupWindow(anchorView)
        // 初始化音量
        val voiceNum = SPUtils.getIntSp("voiceNum", 20)
        // Set after the views exist and the popup is shown. When the value differs from the bar's
        // current one, onProgressChanged runs and applies it to both players.
        seekBar.progress = voiceNum
        // 启动自动消失定时器
        startAutoHideTimer()
    }

    /**
     * 启动自动消失定时器
     */
    private fun startAutoHideTimer() {
        autoHideHandler.postDelayed(autoHideRunnable, AUTO_HIDE_DELAY)
    }

    /**
     * 重置自动消失定时器
     */
    private fun resetAutoHideTimer() {
        autoHideHandler.removeCallbacks(autoHideRunnable)
        // Removing first keeps a single pending dismissal from this path, so the 10 seconds count
        // from this call.
        autoHideHandler.postDelayed(autoHideRunnable, AUTO_HIDE_DELAY)
    }

    /**
     * 取消自动消失定时器
     */
    private fun cancelAutoHideTimer() {
        autoHideHandler.removeCallbacks(autoHideRunnable)
    }

    override fun onDismiss() {
        super.onDismiss()
        // 清理定时器
        cancelAutoHideTimer()
    }
}
