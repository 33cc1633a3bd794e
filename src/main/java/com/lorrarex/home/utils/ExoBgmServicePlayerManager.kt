/*
 * Plays one audio track at a time through a single shared ExoPlayer kept in a process-wide object,
 * from a URL or a raw resource name, starting at low volume. playOnline discards any previous
 * player, builds a new one, and attaches a listener that forwards end-of-track and ready events to
 * the two optional callbacks. It then prepares the source and starts playback. Every other method
 * acts on whatever player exoPlayer holds, and does nothing or returns 0, IDLE or false when it is
 * null.
 */
package com.lorrarex.home.utils

import android.content.Context
import android.net.Uri
import android.widget.Toast
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

object ExoBgmServicePlayerManager {
    internal var exoPlayer: SimpleExoPlayer? = null
    /**
     * The callbacks live on the object, not on the player, so they survive releasePlayer and apply
     * to the next track as well.
     */
    internal var onCompletionCallback: (() -> Unit)? = null
    internal var onProgressUpdateCallback: ((currentPosition: Long, duration: Long) -> Unit)? = null

    fun setCompletionCallback(callback: () -> Unit) {
        onCompletionCallback = callback
    }
    fun setProgressUpdateCallback(callback: (currentPosition: Long, duration: Long) -> Unit) {
        onProgressUpdateCallback = callback
    }
    fun removeCompletionCallback() {
        onCompletionCallback = null
    }

    fun removeProgressUpdateCallback() {
        onProgressUpdateCallback = null
    }


    fun playOnline(context: Context, url: String?, isRaw: Boolean = false) {
        releasePlayer() //  需要先释放上一次的资源

        this.exoPlayer = SimpleExoPlayer.Builder(context).build()
        this.exoPlayer?.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_ENDED -> {

                        onCompletionCallback?.invoke() // 确保回调正确触发

                    }

                    Player.STATE_READY -> {
                        // This is the only place progress is reported here. It fires whenever
                        // READY is reported, for example after loading, after buffering, or when
                        // pause and resume toggle playWhenReady. It is not periodic.
                        onProgressUpdateCallback?.invoke(
                            exoPlayer?.currentPosition ?: 0L,
                            exoPlayer?.duration ?: 0L
                        )

                    }
                }
            }

            override fun onPlayerError(error: ExoPlaybackException) {
                super.onPlayerError(error)
                //错误信息
                Toast.makeText(context, "播放出错：" + error.message, Toast.LENGTH_SHORT).show()
            }
        })
        val dataSourceFactory = DefaultDataSourceFactory(context, Util.getUserAgent(context, "lorrarex"))
        // The player and its listener are already built here, so a null or empty url leaves an
        // idle player with no media: isPlaying stays false and getPlaybackState returns IDLE.
        if (url.isNullOrEmpty()) {
            return
        }
        val uri = if (isRaw) Uri.parse("rawresource:///" + context.resources.getIdentifier(url, "raw", context.packageName)) else Uri.parse(url)
        val audioSource: MediaSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
        exoPlayer?.prepare(audioSource)
        exoPlayer?.playWhenReady = true

        // Each new track starts at a tenth of full volume; setVolume can raise it, but the next
        // playOnline builds a fresh player and sets 0.1 again.
        exoPlayer?.setVolume(0.1f)

    }


    fun pause() {
        exoPlayer?.playWhenReady = false
    }

    fun resume() {
        exoPlayer?.playWhenReady = true
    }

    fun stop() {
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
        // While the length is unknown the player reports C.TIME_UNSET rather than 0; 0 comes back
        // only when no player exists.
        return exoPlayer?.duration ?: 0L
    }

    fun getCurrentPosition(): Long {
        return exoPlayer?.currentPosition ?: 0L
    }

    // 是否正在播放
    fun isPlaying(): Boolean {
        return exoPlayer?.isPlaying ?: false
    }

    // 设置倍速播放
    fun setPlaybackSpeed(speed: Float) {
        exoPlayer?.setPlaybackParameters(PlaybackParameters(speed))
    }

    // 设置音量
    fun setVolume(volume: Float) {
        exoPlayer?.volume = volume
    }

    // 获取播放器播放状态
    fun getPlaybackState(): Int {
        return exoPlayer?.playbackState ?: Player.STATE_IDLE
    }

    // 判断播放器是否准备就绪
    fun isReady(): Boolean {
        return exoPlayer?.playbackState == Player.STATE_READY
    }

    // 判断播放器是否暂停
    fun isPausedState(): Boolean {
        return exoPlayer != null && isReady() && exoPlayer?.playWhenReady == false
    }

    // 设置播放参数（如倍速）
    fun setPlaybackParameters(params: PlaybackParameters) {
        exoPlayer?.setPlaybackParameters(params)
    }

    // 仅在当前倍率不一致时更新倍速，避免频繁设置请求
    fun updateSpeedIfNeeded(targetSpeed: Float) {
        exoPlayer?.let {
            // The speeds are compared exactly: with a current 1.0 and a target of 1.0 nothing is
            // set, while a target of 1.5 replaces the parameters.
            if (it.playbackParameters.speed != targetSpeed) {
                it.playbackParameters = PlaybackParameters(targetSpeed)
            }
        }
    }





}
