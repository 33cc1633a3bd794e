/*
 * Inflates a volume bar with minus and plus controls into this layout, and keeps background-music
 * volume and the saved "voiceNum" preference in step with it. The bar starts from the stored
 * value, or 20 if none is saved. Each change, from a drag or a button step of 10, is divided by
 * 100 before it goes to DualChannelPlayerManager.
 */
package com.lorrarex.home.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.SeekBar
import com.lorrarex.common.utils.SPUtils
import com.lorrarex.home.databinding.ViewVoiceBinding
import com.lorrarex.home.utils.DualChannelPlayerManager

class VoiceControllerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    val binding: ViewVoiceBinding =
        ViewVoiceBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        val voiceNum = SPUtils.getIntSp("voiceNum", 20)
        binding.seekBar.progress = voiceNum
        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                DualChannelPlayerManager.setBgmVolume(progress / 100f)
                SPUtils.putIntSp("voiceNum", progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })

        binding.tvSubtract.setOnClickListener {
            // Progress is read back after it is set, so the volume and the saved value follow
            // whatever the bar accepted. Setting it also runs onProgressChanged when the value
            // changes, so the same writes happen there first.
            binding.seekBar.progress = binding.seekBar.progress - 10
            DualChannelPlayerManager.setBgmVolume(binding.seekBar.progress / 100f)
            SPUtils.putIntSp("voiceNum", binding.seekBar.progress)
        }
        binding.tvAdd.setOnClickListener {
            binding.seekBar.progress = binding.seekBar.progress + 10
            DualChannelPlayerManager.setBgmVolume(binding.seekBar.progress / 100f)
            SPUtils.putIntSp("voiceNum", binding.seekBar.progress)
        }

    }
}
