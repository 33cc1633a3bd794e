/*
 * Keeps one shared ExoPlayer instance for audio playback. playOnline releases any earlier player,
 * builds a new one, attaches a listener that fires the stored completion callback when playback
 * ends, and prepares a progressive media source from either a network URL or a raw resource name.
 * Every other method forwards to the current player through a null-safe call, so before playOnline
 * or after releasePlayer it does nothing or returns 0L, false or STATE_IDLE. The callbacks live on
 * the object, not on the player, so they carry over to each new player until they are removed.
 */
package com.lorrarex.home.utils

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

object ExoServicePlayerManager {


    /**
     * Null before the first playOnline and after releasePlayer; any call made while it is null is
     * silently ignored.
     */
    private var exoPlayer: SimpleExoPlayer? = null
    /**
     * Set once, this keeps firing for every player that later calls to playOnline create, until
     * removeCompletionCallback clears it.
     */
    private var onCompletionCallback: (() -> Unit)? = null
    private var onProgressUpdateCallback: ((Long, Long) -> Unit)? = null

    /**
     * 设置播放完成回调
     */
    fun setCompletionCallback(callback: () -> Unit) {
        onCompletionCallback = callback
    }

    /**
     * 设置进度更新回调
     * @param callback 进度更新回调，参数为(当前位置, 总时长)
     */
    fun setProgressUpdateCallback(callback: (Long, Long) -> Unit) {
        onProgressUpdateCallback = callback
    }

    /**
     * 移除播放完成回调
     */
    fun removeCompletionCallback() {
        onCompletionCallback = null
    }

    /**
     * 移除进度更新回调
     */
    fun removeProgressUpdateCallback() {
        onProgressUpdateCallback = null
    }

    /**
     * 播放在线音频
     * @param isRaw true表示播放raw资源，false表示播放网络URL
     */
    fun playOnline(context: Context, url: String?, isRaw: Boolean = false) {
        // 1. 释放之前的播放器
        releasePlayer()

        // 2. 创建新的播放器实例
        exoPlayer = SimpleExoPlayer.Builder(context).build()

        // 3. 监听播放状态
        exoPlayer?.addListener(object : Player.EventListener {
            // ExoPlayer calls this when either playWhenReady or the state changes, so pausing and
            // buffering also arrive here; only STATE_ENDED is acted on.
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                if (playbackState == Player.STATE_ENDED) {
                    onCompletionCallback?.invoke()
                }
            }
        })

        // 4. 创建媒体源
        val dataSourceFactory = DefaultDataSourceFactory(
            context,
            Util.getUserAgent(context, "lorrarex")
        )

        // 5. 准备播放器并开始播放
        if (url != null && url.isNotEmpty()) {
            // 根据isRaw参数决定播放网络URL还是raw资源
            val uri = if (isRaw) {
                // 播放raw资源
                val resId = context.resources.getIdentifier(url, "raw", context.packageName)
                android.net.Uri.parse("rawresource:///$resId")
            } else {
                // 播放网络URL
                android.net.Uri.parse(url)
            }
            // With a null or empty url this block is skipped, so the new player stays unprepared
            // in STATE_IDLE.
            val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(uri)

            exoPlayer?.prepare(mediaSource)
            // Playback starts by itself once buffering reaches STATE_READY.
            exoPlayer?.playWhenReady = true

        }
    }

    fun pause() {
        // Keeps the player prepared and its position, so resume continues from the same point.
        exoPlayer?.playWhenReady = false
    }

    fun resume() {
        exoPlayer?.playWhenReady = true
    }

    fun stop() {
        // The player instance stays allocated; only releasePlayer frees it and clears the
        // reference.
        exoPlayer?.stop()
    }

    fun releasePlayer() {
        exoPlayer?.release()
        exoPlayer = null
    }

    fun seekTo(positionMs: Long) {
        exoPlayer?.seekTo(positionMs)
    }

    fun getDuration(): Long {
        return exoPlayer?.duration ?: 0L
    }

    fun getCurrentPosition(): Long {
        return exoPlayer?.currentPosition ?: 0L
    }

    fun isPlaying(): Boolean {
        return exoPlayer?.isPlaying ?: false
    }

    /**
     * 设置播放速度
     */
    fun setPlaybackSpeed(speed: Float) {
        // A PlaybackParameters built from speed alone uses the default pitch, so a pitch set
        // through setPlaybackParameters is replaced.
        exoPlayer?.playbackParameters = PlaybackParameters(speed)
    }

    /**
     * 设置音量 (0.0-1.0)
     */
    fun setVolume(volume: Float) {
        exoPlayer?.volume = volume
    }

    /**
     * 获取播放状态
     */
    fun getPlaybackState(): Int {
        return exoPlayer?.playbackState ?: com.google.android.exoplayer2.Player.STATE_IDLE
    }

    /**
     * 检查播放器是否准备就绪
     */
    fun isReady(): Boolean {
        // With no player, null is compared to STATE_READY, which gives false.
        return exoPlayer?.playbackState == com.google.android.exoplayer2.Player.STATE_READY
    }

    /**
     * 检查播放器是否处于暂停状态
     */
    fun isPausedState(): Boolean {
        // A ready player with playWhenReady false gives true; a playing player, a buffering player
        // or no player gives false.
        return exoPlayer?.playWhenReady == false && exoPlayer != null && isReady()
    }

    /**
     * 设置播放参数（包括音调和速度）
     */
    fun setPlaybackParameters(params: PlaybackParameters) {
        exoPlayer?.playbackParameters = params
    }

    /**
     * 如果当前播放速度与目标速度不一致，则更新播放参数
     */
    fun updateSpeedIfNeeded(targetSpeed: Float) {
        exoPlayer?.let { player ->
            // 检查速度是否一致，如果不一致则更新播放参数
            if (player.playbackParameters.speed != targetSpeed) {
                // Assigns only when the speed differs, so a repeated call with the same speed
                // leaves the current parameters, including pitch, unchanged.
                player.playbackParameters = PlaybackParameters(targetSpeed)
            }
        }
    }

}
