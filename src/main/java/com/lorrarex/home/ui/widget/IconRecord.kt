/*
 * A FrameLayout that inflates a layout holding a disc image and an arm image, and animates them as
 * a turntable. play() spins the disc at constant speed about its own center and swings the arm to
 * 25 degrees, while pause() stores how far the spin had run, cancels it and swings the arm back to
 * 0. The block posted from init sets the pivots once layout has placed the children. isPlaying
 * turns repeated play() or pause() calls into no-ops, and detaching from the window discards the
 * animator and the saved time.
 */
package com.lorrarex.home.ui.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.databinding.DataBindingUtil
import com.lorrarex.home.R
import com.lorrarex.home.databinding.ViewRecordBinding

/**
 * 唱片动画控件：实现定轴旋转（中心不移动）
 * 只需调用 play() / pause()
 */
class IconRecord @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding: ViewRecordBinding =
        DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.view_record, this, true)

    private val ivRecord: ImageView = binding.ivRecord
    private val ivReadBar: ImageView = binding.ivReadBar

    private var discAnimator: ObjectAnimator? = null
    private var isPlaying = false
    /**
     * Elapsed time inside the disc animation, saved by pause() and restored by play() so a resume
     * continues from the same angle; for example, pausing after 1000 ms of the 4000 ms turn
     * resumes at 90 degrees.
     */
    private var lastPlayTime = 0L

    // 角度定义
    private var armOffAngle = 0f   // 唱臂收回的位置
    private val armOnAngle = 25f   // 唱臂落下到唱片的位置

    init {
        ivReadBar.rotation = armOffAngle
        // 测量完成后设置锚点（相对 ImageView 左上角）
        post {
            // Child bounds are in parent coordinates and are only valid after layout, hence the
            // post; for example, left 20 and right 220 give cx 120 and pivotX 100, which is half
            // the image width.
            val cx = (ivRecord.left + ivRecord.right) / 2f
            val cy = (ivRecord.top + ivRecord.bottom) / 2f


            // 转为 ImageView 局部坐标
            ivRecord.pivotX = cx - ivRecord.left
            ivRecord.pivotY = cy - ivRecord.top

            // 唱针的锚点（通常在图片左上角手柄处）
            ivReadBar.pivotX = 0f
            // The arm rotates about its own top-left corner.
            ivReadBar.pivotY = 0f

            // 预创建动画
            if (discAnimator == null) {
                // One full turn every 4000 ms at constant speed, repeating until cancelled. This
                // stays null until this posted block or play() creates it.
                discAnimator = ObjectAnimator.ofFloat(ivRecord, "rotation", 0f, 360f).apply {
                    duration = 4000
                    repeatCount = ObjectAnimator.INFINITE
                    interpolator = LinearInterpolator()
                }
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
    }

    // 播放
    fun play() {
        if (isPlaying) return
        isPlaying = true

        // 旋转
        // Created here when play() comes before the posted block in init, or after a detach.
        if (discAnimator == null) {
            discAnimator = ObjectAnimator.ofFloat(ivRecord, "rotation", 0f, 360f).apply {
                duration = 4000
                repeatCount = ObjectAnimator.INFINITE
                interpolator = LinearInterpolator()
            }
        }
        discAnimator?.apply {
            // Seeking before start() makes the spin resume from the saved position instead of 0
            // degrees.
            currentPlayTime = lastPlayTime
            start()
        }

        // 唱臂落下到唱片
        ivReadBar.animate().cancel()
        ivReadBar.animate()
            .rotation(armOnAngle)
            .setDuration(300)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .start()
    }

    // 暂停
    fun pause() {
        if (!isPlaying) return
        isPlaying = false

        discAnimator?.apply {
            // The time is read before cancel(), because cancel() ends the run.
            lastPlayTime = currentPlayTime
            cancel()
        }

        // 收回唱臂
        ivReadBar.animate().cancel()
        ivReadBar.animate()
            .rotation(armOffAngle)
            .setDuration(300)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        discAnimator?.cancel()
        discAnimator = null
        ivReadBar.animate().cancel()
        // Cleared because the discarded animator's time means nothing to the new one that play()
        // creates.
        lastPlayTime = 0
        // The disc is stopped, so the next play() starts it again.
        isPlaying = false
    }
}
