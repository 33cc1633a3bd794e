/*
 * Plays a unit summary video from an intent-supplied URL with ExoPlayer, counts the seconds
 * watched and sends that count to the view model when the user leaves or moves on to the challenge
 * screen. initData checks the extras, builds the player in initPlayer and starts playback. The
 * player listener then sets the loading state, total length, the isPlaying and isEnded flags and
 * the watch timer, while a 500 ms loop refreshes the progress text and seek bar. A tap shows a
 * custom overlay of pause button and seek bar, which hides 3 s after the last touch; lifecycle
 * callbacks pause, resume and release the player.
 */
package com.lorrarex.home.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import androidx.lifecycle.lifecycleScope
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.lorrarex.common.base.activity.ZKBaseActivity
import com.lorrarex.common.utils.gone
import com.lorrarex.common.utils.singleClick
import com.lorrarex.common.utils.toast
import com.lorrarex.common.utils.visible
import com.lorrarex.home.BR
import com.lorrarex.home.R
import com.lorrarex.home.databinding.ActivityUnitSummaryBinding
import com.lorrarex.home.ui.dialog.CommonDialog
import com.lorrarex.home.ui.viewmodel.HomeViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class UnitSummaryActivity : ZKBaseActivity<ActivityUnitSummaryBinding, HomeViewModel>() {
    //用户阅读总时长
    private var watchDuration: Int = 0

    //视频总时长
    private var totalDuration: Int = 0

    //单元id
    private var unitId: Int = 0

    //处理播放时长
    private var playJob: Job? = null

    //是否再播放中
    private var isPlaying = false

    //知识点内容
    private var keyContent: String = ""

    //视频路径
    private var summaryVideo: String = ""

    //加载中
    private var isLoading = false

    // 离开页面前是否在播放
    private var resumeOnReturn = false

    // 是否播放结束
    private var isEnded = false
    /**
     * True while the user drags the seek bar, so updateProgress and the refresh loop leave the
     * bar's thumb alone.
     */
    private var isSeekBarTouching = false
    private lateinit var exoPlayer: SimpleExoPlayer
    private lateinit var videoView: PlayerView
    override fun initVariableId(): Int {
        return BR.viewModel
    }

    override fun initContentView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_unit_summary
    }

    override fun initData() {
        unitId = intent.getIntExtra("unitId", 0)
        summaryVideo = intent.getStringExtra("summaryVideo").orEmpty()
        // Both extras are required; a missing one reads as 0 or empty. Returning here skips
        // initPlayer, which is why onPause and onDestroy check isInitialized.
        if (unitId == 0 || summaryVideo.isEmpty()) {
            toast("未找到单元")
            finish()
            return
        }
        initPlayer()
        //初始化ui
        binding.ivBack.singleClick { onBackPressed() }
        gone(binding.ivPause)
        playVideo(summaryVideo)
        binding.ivPause.singleClick {
            gone(binding.ivPause)
            playVideo(summaryVideo)
        }
        binding.ivGotoChallenge.singleClick {
            viewModel.reportSummary(unitId, watchDuration)
            startActivity(Intent(this, KnowledgeChallengeActivity::class.java))
            finish()
        }
        //暂停按钮和进度条的事件监听
        binding.clPlayerControl.setOnClickListener {
            // The overlay is only offered while the big pause icon is hidden and no buffering is
            // in progress.
            if (binding.ivPause.visibility != View.VISIBLE && !isLoading) {
                visible(binding.groupPlayControl)
                resetHideGroupTimer()
            }
        }

        // Returning false lets the touch go on to the view's own click or drag handling; the
        // listener only restarts the hide countdown.
        listOf(binding.ivControlPause, binding.tvProgress, binding.seekBarPlayer).forEach {
            it.setOnTouchListener { _, _ ->
                resetHideGroupTimer()
                false
            }
        }
        // The toggle after this when is not final: onPlayerStateChanged also fires when
        // playWhenReady changes, and its STATE_READY branch sets isPlaying from the player again.
        binding.ivControlPause.singleClick {
            when {
                isEnded -> {
                    // 播放完成时，点击重新播放
                    exoPlayer.seekTo(0)
                    exoPlayer.playWhenReady = true
                    isEnded = false
                    binding.ivControlPause.setImageResource(R.drawable.ic_video_white_play)
                }

                isPlaying -> {
                    exoPlayer.playWhenReady = false
                    binding.ivControlPause.setImageResource(R.drawable.ic_video_white_pause)
                }

                else -> {
                    exoPlayer.playWhenReady = true
                    binding.ivControlPause.setImageResource(R.drawable.ic_video_white_play)
                }
            }
            isPlaying = !isPlaying
            resetHideGroupTimer()
        }
        binding.seekBarPlayer.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    updateProgress(progress, totalDuration)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                isSeekBarTouching = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                isSeekBarTouching = false
                // Progress is in seconds and the player takes milliseconds; progress 75 seeks to
                // 75000.
                exoPlayer.seekTo((seekBar?.progress ?: 0) * 1000L)
                resetHideGroupTimer()
            }
        })
    }

    private var hideGroupJob: Job? = null
    /**
     * Cancelling the previous job keeps one countdown, so taps at 0 s and 2 s hide the overlay at
     * 5 s, not 3 s.
     */
    private fun resetHideGroupTimer() {
        hideGroupJob?.cancel()
        hideGroupJob = lifecycleScope.launch {
            delay(3000)
            gone(binding.groupPlayControl)
        }
    }


    /**
     * Splits seconds into minutes and seconds; current 75, total 605 shows "1:15/10:05".
     */
    private fun updateProgress(current: Int, total: Int) {
        val currentMinutes = current / 60
        val currentSeconds = current % 60
        val totalMinutes = total / 60
        val totalSeconds = total % 60
        binding.tvProgress.text = String.format("%d:%02d/%d:%02d", currentMinutes, currentSeconds, totalMinutes, totalSeconds)
        // The text always follows a drag, but the bar is only written when the user is not holding
        // it.
        if (!isSeekBarTouching) {
            binding.seekBarPlayer.max = total
            binding.seekBarPlayer.progress = current
        }
    }

    //设置加载
    private fun setLoading(loading: Boolean) {
        isLoading = loading
        with(binding) {
            clPlayerControl.isEnabled = !loading
        }
    }

    /**
     * Each call builds a new progressive source and prepares it, so playback starts from the
     * beginning and begins once the player is ready.
     */
    private fun playVideo(videoUrl: String) {
        if (videoUrl.isEmpty()) return
        setLoading(true)
        val dataSourceFactory =
            DefaultDataSourceFactory(mActivity, Util.getUserAgent(mActivity, "SQMath"))
        val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(Uri.parse(videoUrl))
        exoPlayer.prepare(mediaSource)
        exoPlayer.playWhenReady = true
        // 确保控制按钮隐藏
        videoView.hideController()
    }

    private fun initPlayer() {
        videoView = binding.videoView
        exoPlayer = SimpleExoPlayer.Builder(mActivity).build()
        videoView.apply {
            // FILL stretches the video to the view; the 5000 ms steps only apply to PlayerView's
            // built-in controller, which playVideo hides.
            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
            setFastForwardIncrementMs(5000)
            setRewindIncrementMs(5000)
            player = exoPlayer
        }
        exoPlayer.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_READY -> {
                        setLoading(false)
                        // Milliseconds truncated to seconds, so 125900 becomes 125.
                        totalDuration = (exoPlayer.duration / 1000).toInt()
                        isPlaying = playWhenReady
                        isEnded = false
                        // startPlayTimer returns early while a job is active, so repeated READY
                        // callbacks do not add extra counters.
                        startPlayTimer()
                    }

                    Player.STATE_BUFFERING -> {
                        setLoading(true)
                    }

                    Player.STATE_ENDED -> {
                        isEnded = true
                        stopPlayTimer()
                        // 播放结束时，进度条显示总时长
                        updateProgress(totalDuration, totalDuration)
                    }

                    else -> {
                        // Other states, such as IDLE, stop the counter only when playback is not
                        // requested.
                        if (!playWhenReady) {
                            stopPlayTimer()
                        }
                    }
                }
            }

            // Seeks update the text at once instead of waiting for the next 500 ms tick.
            override fun onPositionDiscontinuity(reason: Int) {
                updateProgress((exoPlayer.currentPosition / 1000).toInt(), totalDuration)
            }
        })
        // 定时刷新进度条
        lifecycleScope.launch {
            delay(500)
            while (true) {
                // Uses the player's own isPlaying, not the field, so nothing is written while
                // buffering or paused; the loop ends when lifecycleScope is cancelled on destroy.
                if (exoPlayer.isPlaying && !isSeekBarTouching) {
                    updateProgress((exoPlayer.currentPosition / 1000).toInt(), totalDuration)
                }
                delay(500)
            }
        }
    }

    private fun startPlayTimer() {
        if (playJob?.isActive == true) return
        // Runs on the IO dispatcher, so watchDuration is written off the main thread and read on
        // it.
        playJob = lifecycleScope.launch(Dispatchers.IO) {
            while (isActive) {
                // While paused, it polls every 200 ms. A second is counted after any full 1000 ms
                // delay, even if playback paused during that delay.
                if (!isPlaying) {
                    delay(200)
                    continue
                }
                delay(1000)
                watchDuration++
            }
        }
    }

    override fun onBackPressed() {
        // A finished video leaves without a prompt; otherwise the dialog's left button reports and
        // leaves, and the right one keeps watching.
        if (isEnded) {
            viewModel.reportSummary(unitId, watchDuration)
            super.onBackPressed()
        } else {
            CommonDialog(
                this,
                "还没有完成该环节，确认要离开吗？",
                "确定退出",
                "继续阅读",
                false,
                leftClick = {
                    viewModel.reportSummary(unitId, watchDuration)
                    super.onBackPressed()
                },
                rightClick = {}
            ).show()
        }
    }

    private fun stopPlayTimer() {
        playJob?.cancel()
        // Clearing the reference lets the next startPlayTimer call launch a new counter.
        playJob = null
    }

    override fun onPause() {
        super.onPause()
        // A hidden screen neither plays nor counts watch time; onResume plays on if it was playing.
        if (::exoPlayer.isInitialized) {
            resumeOnReturn = exoPlayer.playWhenReady
            exoPlayer.playWhenReady = false
        }
    }

    override fun onResume() {
        super.onResume()
        // resumeOnReturn is only set true after the player exists, so this line never reaches an
        // uninitialized player.
        if (resumeOnReturn) exoPlayer.playWhenReady = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is not built when the page closed at once for a missing unit.
        if (::exoPlayer.isInitialized) {
            exoPlayer.playWhenReady = false
            exoPlayer.release()
        }
        // Ends the watch counter and the hide countdown along with the player.
        stopPlayTimer()
        hideGroupJob?.cancel()
    }
}
