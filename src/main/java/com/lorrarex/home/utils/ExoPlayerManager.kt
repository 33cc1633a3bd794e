/*
 * Plays one audio track at a time through a single shared ExoPlayer and reports position and
 * duration to a callback on a fixed timer. playOnline and playOnlineTwo prepare the source, start
 * playback and start the timer, which posts each tick to the main thread. The end of the track, an
 * error, stop and releasePlayer all cancel that timer, and resume restarts it. exoPlayer,
 * progressTimer and progressPeriod are shared by all these methods, so the last call that starts
 * the timer sets the tick rate.
 */
package com.lorrarex.home.utils

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import java.util.Timer
import kotlin.concurrent.timerTask

object ExoPlayerManager {
    internal var exoPlayer: SimpleExoPlayer? = null
    internal var onCompletionCallback: (() -> Unit)? = null
    internal var onProgressUpdateCallback: ((currentPosition: Long, duration: Long) -> Unit)? = null
    private var progressTimer: Timer? = null
    /**
     * Holds the period of the last timer started, so resume restarts at the same rate: 1000 after
     * playOnlineTwo, 60 after playOnline.
     */
    private var progressPeriod = 60L
    private var isSeeking = false


    fun setCompletionCallback(callback: () -> Unit) {
        onCompletionCallback = callback
    }
    fun setProgressUpdateCallback(callback: (currentPosition: Long, duration: Long) -> Unit) {
        onProgressUpdateCallback = callback
    }

    fun playOnline(context: Context, url: String?, isRaw: Boolean = false) {
        releasePlayer() //  需要先释放上一次的资源

        this.exoPlayer = SimpleExoPlayer.Builder(context).build()
        this.exoPlayer?.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // 播放结束时停止进度定时器并通知
                if (playbackState == Player.STATE_ENDED) {
                    // Cancelling here stops further ticks from repeating the final position after
                    // completion.
                    stopProgressTimer()
                    onCompletionCallback?.invoke()
                }
            }

            override fun onPlayerError(error: ExoPlaybackException) {
                super.onPlayerError(error)
                stopProgressTimer()
                Toast.makeText(context, "播放出错：" + error.message, Toast.LENGTH_SHORT).show()
            }
        })
        val dataSourceFactory = DefaultDataSourceFactory(context, Util.getUserAgent(context, "lorrarex"))
        // The timer has not started yet, so a null or empty url leaves a player with no media and
        // no progress updates.
        if (url.isNullOrEmpty()) {
            return
        }
        // getIdentifier returns 0 when no raw resource has that name.
        val uri = if (isRaw) Uri.parse("rawresource:///" + context.resources.getIdentifier(url, "raw", context.packageName)) else Uri.parse(url)
        val audioSource: MediaSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
        exoPlayer?.prepare(audioSource)
        exoPlayer?.playWhenReady = true
        // 开始播放并启动进度监听定时器
        startProgressTimer()
    }

    /**
     * Same as playOnline but ticks every 1000 ms; with isRelease false the previous player is not
     * released but kept, and it loads the new url in place of the old one.
     */
    fun playOnlineTwo(context: Context, url: String?, isRaw: Boolean = false,isRelease:Boolean = true) {
        if(isRelease){
            releasePlayer() //  需要先释放上一次的资源
        }


        // This is read after the optional release: with isRelease true it is always null and a new
        // player is built; with false, the current player, if any, is reused.
        val keptPlayer = exoPlayer
        this.exoPlayer = keptPlayer ?: SimpleExoPlayer.Builder(context).build()
        // A reused player keeps the listener added when it was built, so listeners do not pile up
        // across calls; that listener holds the context of the call that built the player.
        if (keptPlayer == null) this.exoPlayer?.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // 播放结束时停止进度定时器并通知
                if (playbackState == Player.STATE_ENDED) {
                    stopProgressTimer()
                    onCompletionCallback?.invoke()
                }
            }

            override fun onPlayerError(error: ExoPlaybackException) {
                super.onPlayerError(error)
                stopProgressTimer()
                Toast.makeText(context, "播放出错：" + error.message, Toast.LENGTH_SHORT).show()
            }
        })
        val dataSourceFactory = DefaultDataSourceFactory(context, Util.getUserAgent(context, "lorrarex"))
        if (url.isNullOrEmpty()) {
            return
        }
        val uri = if (isRaw) Uri.parse("rawresource:///" + context.resources.getIdentifier(url, "raw", context.packageName)) else Uri.parse(url)
        val audioSource: MediaSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
        // Preparing a new source on a reused player replaces the media it had.
        exoPlayer?.prepare(audioSource)
        exoPlayer?.playWhenReady = true
// 开始播放并启动进度监听定时器，每1000ms执行一次回调
        startProgressTimer(1000L)
    }

    fun removeCompletionCallback() {
        onCompletionCallback = null
    }

    fun pause() {
        exoPlayer?.playWhenReady = false
    }

    fun resume() {
        exoPlayer?.playWhenReady = true
        // The end or an error cancelled the timer; it starts again with the period it had.
        if (progressTimer == null && exoPlayer?.currentMediaItem != null) startProgressTimer(progressPeriod)
    }

    fun stop() {
        exoPlayer?.stop()
        // Ticks stop here as well; resume can start them again with the last period.
        stopProgressTimer()
    }


    fun releasePlayer() {

        exoPlayer?.release()
        exoPlayer = null
        stopProgressTimer()
    }

    fun seekTo(positionMs: Long) {
        isSeeking = true
        exoPlayer?.seekTo(positionMs)
        isSeeking = false
    }

    fun getDuration(): Long {
        // While the length is unknown the player reports C.TIME_UNSET rather than 0; 0 comes back
        // only when no player exists.
        return exoPlayer?.duration ?: 0L
    }

    // 是否正在播放
    fun isPlaying(): Boolean {
        // ExoPlayer's isPlaying is false while buffering, even when playWhenReady is set.
        return exoPlayer?.isPlaying ?: false
    }

    /**
     * The default period of 60 ms gives about 16 callbacks a second, and the first runs at once.
     * The Timer thread only posts each tick; the player is read and callbacks run on the main
     * thread. A running timer is cancelled first.
     */
    private fun startProgressTimer(delay:Long= 60) {
        stopProgressTimer()
        progressPeriod = delay
        progressTimer = Timer().apply {
            scheduleAtFixedRate(timerTask {
                Handler(Looper.getMainLooper()).post {
                    // 拖动进度时不回调
                    if (!isSeeking) {
                        // The player is read when the posted block runs, so a tick queued before
                        // releasePlayer finds null and reports nothing.
                        exoPlayer?.let {
                            onProgressUpdateCallback?.invoke(it.currentPosition, it.duration)
                        }
                    }
                }
            }, 0, delay)
        }
    }
    internal  fun stopProgressTimer() {
        // Timer.cancel drops the scheduled runs, but a tick already posted to the main thread
        // still runs.
        progressTimer?.cancel()
        progressTimer = null
    }

    // 设置倍速播放
    fun setPlaybackSpeed(speed: Float) {
        // The speed applies to the current player only; a player newly built by the next play call
        // starts at normal speed.
        exoPlayer?.setPlaybackParameters(PlaybackParameters(speed))
    }


    // 判断当前是否存在音频
    fun hasCurrentAudio(): Boolean {
        // 如果播放器不为空，视为存在音频
        return exoPlayer != null
    }


}
