/*
 * Reading-settings panel whose three buttons cycle stored preferences and relabel themselves.
 * Owners subscribe through the setters and show or hide the panel.
 */
package com.lorrarex.home.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.lorrarex.common.utils.SPUtils
import com.lorrarex.home.databinding.ViewReadSettingBinding

/**
 * Each tap saves the next value (text_size 0/1/2, play_speed 0/1/2, skipFront 0/1) before the
 * callback runs, because the callbacks re-read them.
 */
class ReadSettingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    /**
     * Inflated into this FrameLayout at construction, so init can label and wire the views.
     */
    private val binding = ViewReadSettingBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Null until a setter is called; taps still cycle the value without a callback.
     */
    private var onTextSizeClick: (() -> Unit)? = null
    private var onSpeedClick: (() -> Unit)? = null
    private var onSkipClick: (() -> Unit)? = null

    init {
        showLabels()
        binding.tvTextSize.setOnClickListener {
            next("text_size", 1, 3)
            onTextSizeClick?.invoke()
        }
        binding.tvSpeed.setOnClickListener {
            next("play_speed", 1, 3)
            onSpeedClick?.invoke()
        }
        binding.tvSkip.setOnClickListener {
            next("skipFront", 0, 2)
            onSkipClick?.invoke()
        }
    }

    private fun next(key: String, def: Int, count: Int) {
        // Wraps around modulo count: text_size 2 goes to (2+1)%3 = 0, and with nothing stored
        // text_size starts from 1 and becomes 2.
        SPUtils.putIntSp(key, (SPUtils.getIntSp(key, def) + 1) % count)
        // Relabels from the saved values.
        showLabels()
    }

    private fun showLabels() {
        // The stored index picks the label directly, so it must stay within 0..2.
        binding.tvTextSize.text = "字号：" + listOf("小", "中", "大")[SPUtils.getIntSp("text_size", 1)]
        binding.tvSpeed.text = "语速：" + listOf("0.75x", "1.0x", "1.25x")[SPUtils.getIntSp("play_speed", 1)]
        // Any value other than 1 shows off.
        binding.tvSkip.text = "跳过片头：" + if (SPUtils.getIntSp("skipFront", 0) == 1) "开" else "关"
    }

    fun setOnTextSizeClick(l: () -> Unit) {
        onTextSizeClick = l
    }

    fun setOnSpeedClick(l: () -> Unit) {
        onSpeedClick = l
    }

    fun setOnSkipClick(l: () -> Unit) {
        onSkipClick = l
    }

    fun show() {
        visibility = VISIBLE
    }

    fun hide() {
        visibility = GONE
    }

    fun isShow() = visibility == VISIBLE
}
