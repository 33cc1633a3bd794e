/*
 * Plays a voice track and a background track on two ExoPlayer instances and keeps their positions
 * aligned. playOnlineWithBgm builds and prepares both players without starting them. A listener
 * shared by both starts them together once both report READY, then starts a main-thread timer.
 * Each second the timer compares positions, speeds up the lagging player by 1.1× when the gap
 * reaches 400 ms, and returns both to baseSpeed once the gap falls under 100 ms. The public
 * controls, the listener and the timer all read and write the same flags, and the optional lambdas
 * report progress, load finish, completion and playing state.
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
import com.lorrarex.common.utils.SPUtils
import kotlin.math.abs

/**
 * 双声道同步播放引擎
 *
 * 同步策略：
 *  1. prepare() 阶段由 PlayerListener 拦截，两路 READY 后才启动
 *  2. 运行中每秒校验进度差，>阈值 才微调倍速，<100ms自动恢复
 */
object DualChannelPlayerManager {

    /**
     * exoPlayer carries the voice source and is the reference for reported progress and duration;
     * bgmPlayer carries the background source. Both are null before playOnlineWithBgm and after
     * release, and every control below then does nothing.
     */
    private var exoPlayer: SimpleExoPlayer? = null
    private var bgmPlayer: SimpleExoPlayer? = null

    // --- 回调 ---
    private var syncOnCompletion: (() -> Unit)? = null
    /**
     * Receives the voice position and voice duration on every timer tick, including ticks while
     * paused.
     */
    private var syncOnProgressUpdate: ((Long, Long) -> Unit)? = null
    private var syncOnLoadFinish: (() -> Unit)? = null
    /**
     * Receives true when at least one player is playing; pause, resume and stop also fire it
     * directly.
     */
    private var syncPlaybackStateCallback: ((Boolean) -> Unit)? = null

    // --- 同步配置 ---
    /** 进度差达到此阈值 ms 时开始追帧 */
    private const val DESYNC_THRESHOLD_MS = 400L
    /** 迟滞 ms，差值降到此阈值以下才恢复正常速度 */
    private const val RESYNC_HYSTERESIS_MS = 100L
    /** 进度校验间隔 ms */
    private const val SYNC_PROGRESS_INTERVAL_MS = 1000L
    /** 追帧倍速 */
    private const val CATCHUP_SPEED = 1.1f

    /**
     * Non-null only while the periodic sync runnable is scheduled; syncSeekTo uses null to decide
     * whether to restart it.
     */
    private var syncTimer: Handler? = null

    // --- 状态 ---
    private var baseSpeed = 1.0f
    /**
     * While true, one player runs at catch-up speed, so setSyncPlaybackSpeed only records
     * baseSpeed and the timer applies it when the gap closes.
     */
    private var isAutoCatchupActive = false
    /**
     * Armed by playOnlineWithBgm and cleared on the first joint start, on stop and on error.
     * syncSeekTo also reads it so it does not start the timer before that first start.
     */
    private var shouldAutoStartSync = false
    /**
     * Blocks the READY-triggered auto start while set.
     */
    private var isSyncPausedByUser = false
    // 回调注册（全量）
    fun setSyncCompletionCallback(callback: (() -> Unit)?) { syncOnCompletion = callback }
    /**
     * Unlike the other setters, this one takes a non-null lambda; use the remove method to clear
     * it.
     */
    fun setSyncProgressUpdateCallback(callback: (Long, Long) -> Unit) { syncOnProgressUpdate = callback }
    fun removeSyncCompletionCallback() { syncOnCompletion = null }
    fun removeSyncProgressUpdateCallback() { syncOnProgressUpdate = null }
    fun setSyncLoadFinishCallback(callback: (() -> Unit)?) { syncOnLoadFinish = callback }
    fun removeSyncLoadFinishCallback() { syncOnLoadFinish = null }


    fun setSyncPlaybackStateCallback(callback: ((Boolean) -> Unit)?) {
        syncPlaybackStateCallback = callback
    }

    /**
     * 准备双声道播放（不自动播放，等待加载完成后启动）
     */
    fun playOnlineWithBgm(
        context: Context,
        voiceUrl: String?,
        bgmUrl: String?,
        voiceIsRaw: Boolean = false,
        bgmIsRaw: Boolean = false,
        startPositionMs: Long = 0L
    ) {
        // Both URLs are required. If either is missing, a toast is shown and any current players
        // are left untouched.
        if (voiceUrl.isNullOrEmpty() || bgmUrl.isNullOrEmpty()) {
            Toast.makeText(context, "缺少可播放的音频资源", Toast.LENGTH_SHORT).show()
            return
        }

        // Resets speed and flags so the new pair starts at normal speed with auto start armed.
        releaseExoPlayer()
        releaseBgmPlayer()
        baseSpeed = 1.0f
        isAutoCatchupActive = false
        shouldAutoStartSync = true
        isSyncPausedByUser = false

        // playWhenReady keeps its default of false, so prepare only buffers; the listener starts
        // playback later.
        exoPlayer = SimpleExoPlayer.Builder(context).build().also {
            it.addListener(buildSyncPlayerListener(context))
        }
        bgmPlayer = SimpleExoPlayer.Builder(context).build().also {
            it.addListener(buildSyncPlayerListener(context))
        }

        // One factory serves both sources, so network and raw loading share the same user agent.
        val dataSourceFactory = DefaultDataSourceFactory(context, Util.getUserAgent(context, "lorrarex"))
        val voiceSource = buildMediaSource(context, dataSourceFactory, voiceUrl, voiceIsRaw)
        val bgmSource = buildMediaSource(context, dataSourceFactory, bgmUrl, bgmIsRaw)

        exoPlayer?.prepare(voiceSource)
        bgmPlayer?.prepare(bgmSource)

        // Both players seek to the same position, so the READY check waits for data at that point.
        // A value of 0 or less leaves both at the start.
        if (startPositionMs > 0) {
            exoPlayer?.seekTo(startPositionMs)
            bgmPlayer?.seekTo(startPositionMs)
        }
    }

    /** 应用目标速度到两路播放器（仅在速度不同时才 set，避免无效重设） */
    internal fun applySpeedToPlayers(voiceSpeed: Float, bgmSpeed: Float) {
        // The speed is compared before it is set because the timer calls this every second during
        // catch-up. For example, with baseSpeed 1.0 and the voice 500 ms ahead, the call is (1.0,
        // 1.1), and only the bgm player changes.
        exoPlayer?.let { ep ->
            if (ep.playbackParameters.speed != voiceSpeed) {
                ep.playbackParameters = PlaybackParameters(voiceSpeed)
            }
        }
        bgmPlayer?.let { bp ->
            if (bp.playbackParameters.speed != bgmSpeed) {
                bp.playbackParameters = PlaybackParameters(bgmSpeed)
            }
        }
    }

    /**
     * During catch-up the new speed is only stored. The timer applies it through
     * applySpeedToPlayers once the gap is under 100 ms.
     */
    fun setSyncPlaybackSpeed(speed: Float) {
        baseSpeed = speed
        if (!isAutoCatchupActive) {
            val params = PlaybackParameters(baseSpeed)
            exoPlayer?.playbackParameters = params
            bgmPlayer?.playbackParameters = params
        }
    }

    /**
     * The auto-start flag stays armed: isSyncPausedByUser keeps a later READY event from starting
     * playback while paused, and a resume lets the pending start run.
     */
    fun syncPause() {
        isSyncPausedByUser = true
        // Any catch-up speed is dropped at pause. The timer keeps ticking but skips correction
        // because isPlaying is false.
        stopAutoCatchupAndResetSpeed()
        // 两路播放器同时暂停
        exoPlayer?.playWhenReady = false
        bgmPlayer?.playWhenReady = false
        syncPlaybackStateCallback?.invoke(false)
    }

    fun syncResume() {
        isSyncPausedByUser = false
        // Resume restarts both players at baseSpeed; a gap left over is corrected by the next
        // timer tick if it is 400 ms or more.
        stopAutoCatchupAndResetSpeed()
        // 两路播放器同时恢复
        exoPlayer?.playWhenReady = true
        bgmPlayer?.playWhenReady = true
        syncPlaybackStateCallback?.invoke(true)
    }

    fun syncSeekTo(positionMs: Long) {
        // Before the first joint start, shouldAutoStartSync is still true, so the timer is not
        // started here; the listener starts it once both players are READY.
        exoPlayer?.seekTo(positionMs)
        bgmPlayer?.seekTo(positionMs)
        // After completion playWhenReady is still true, so a seek back plays on; the timer that
        // completion stopped starts again here.
        if (syncTimer == null && !shouldAutoStartSync) startSyncTimer()
    }

    fun syncStop() {
        // stop keeps both player objects. Clearing shouldAutoStartSync keeps a later READY event
        // from restarting playback.
        exoPlayer?.stop()
        bgmPlayer?.stop()
        stopSyncTimer()
        shouldAutoStartSync = false
        isSyncPausedByUser = false
        stopAutoCatchupAndResetSpeed()
        syncPlaybackStateCallback?.invoke(false)
    }

    fun syncRelease() {
        // syncStop runs first so the timer and flags are cleared before the players are freed.
        syncStop()
        releaseExoPlayer()
        releaseBgmPlayer()
    }

    fun setBgmVolume(volume: Float) {
        // Applies to the background player only; the listener sets it from a stored percentage.
        bgmPlayer?.volume = volume
    }

    // ======== 核心同步恢复（返回是否触发了恢复）========

    /**
     * 尝试用 playWhenReady 恢复播放
     * 成功返回 true，播放器不存在或已播放结束返回 false
     */
    fun trySyncResume(): Boolean {
        // Unlike syncResume, this checks for the ended state, and it reports the playing state
        // only through the listener's callback.
        val ep = exoPlayer ?: return false
        val bp = bgmPlayer ?: return false
        // 任一路已播放结束时不恢复
        if (ep.playbackState == Player.STATE_ENDED || bp.playbackState == Player.STATE_ENDED) return false
        isSyncPausedByUser = false
        stopAutoCatchupAndResetSpeed()
        ep.playWhenReady = true
        bp.playWhenReady = true
        return true
    }

    // ======== 内部工具 ========

    private fun buildMediaSource(
        context: Context,
        dataSourceFactory: DefaultDataSourceFactory,
        url: String,
        isRawFile: Boolean
    ): MediaSource {
        // A raw entry is looked up by resource name in res/raw, and its id is put into a
        // rawresource URI, which DefaultDataSourceFactory routes to raw resources. getIdentifier
        // returns 0 when no resource has that name.
        val mediaUri = if (isRawFile) {
            val resId = context.resources.getIdentifier(url, "raw", context.packageName)
            Uri.parse("rawresource:///$resId")
        } else {
            Uri.parse(url)
        }
        return ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaUri)
    }

    /** 启动定时进度校验 */
    internal fun startSyncTimer() {
        // Clears any previous chain so only one runnable is ever scheduled.
        stopSyncTimer()
        exoPlayer ?: return
        bgmPlayer ?: return
        // Runs on the main thread (the players' thread), first with no delay and then every 1000 ms.
        syncTimer = Handler(Looper.getMainLooper()).apply {
            post(object : Runnable {
                override fun run() {
                    // The runnable is reposted before the early returns, so the chain keeps
                    // ticking while players are null, paused or ended until stopSyncTimer removes
                    // it.
                    postDelayed(this, SYNC_PROGRESS_INTERVAL_MS)
                    val ep = exoPlayer ?: return
                    val bp = bgmPlayer ?: return
                    val epPos = ep.currentPosition
                    val bpPos = bp.currentPosition
                    val duration = ep.duration
                    syncOnProgressUpdate?.invoke(epPos, duration)
                    val epState = ep.playbackState
                    val bpState = bp.playbackState
                    val epPlaying = ep.isPlaying
                    val bpPlaying = bp.isPlaying

                    // Once either track has ended, speeds are reset and no correction is
                    // attempted.
                    if (epState == Player.STATE_ENDED || bpState == Player.STATE_ENDED) {
                        stopAutoCatchupAndResetSpeed()
                        return
                    }
                    if (!epPlaying || !bpPlaying) return

                    // For example, with the voice at 5600 and bgm at 5100, diff is 500, so bgm
                    // runs at 1.1× and gains about 100 ms per second. It stays at that speed
                    // through the 100–399 band until the gap is under 100 ms. A gap between 100
                    // and 399 ms with no catch-up running is left alone.
                    val diff = epPos - bpPos
                    val absDiff = abs(diff)

                    when {
                        // 差值极小，恢复正常速度（迟滞：必须确认进度真正同步才恢复）
                        absDiff < RESYNC_HYSTERESIS_MS -> {
                            if (isAutoCatchupActive) {
                                applySpeedToPlayers(baseSpeed, baseSpeed)
                                isAutoCatchupActive = false
                            }
                        }
                        // 差值超过阈值，触发追帧
                        absDiff >= DESYNC_THRESHOLD_MS -> {
                            isAutoCatchupActive = true
                            if (diff > 0) {
                                // exo 领先 → bgm 加速追赶
                                applySpeedToPlayers(baseSpeed, baseSpeed * CATCHUP_SPEED)
                            } else {
                                // bgm 领先 → exo 加速追赶
                                applySpeedToPlayers(baseSpeed * CATCHUP_SPEED, baseSpeed)
                            }
                        }
                        // 未超阈值，保持当前状态不动
                    }
                }
            })
        }
    }

    internal fun stopSyncTimer() {
        // Passing null removes every pending post on this handler, which ends the self-reposting
        // chain.
        syncTimer?.removeCallbacksAndMessages(null)
        syncTimer = null
    }

    /** 停止追帧并恢复正常速度 */
    internal fun stopAutoCatchupAndResetSpeed() {
        // Unlike applySpeedToPlayers, this sets both players without comparing, even when the
        // speed is unchanged.
        isAutoCatchupActive = false
        val normal = PlaybackParameters(baseSpeed)
        exoPlayer?.playbackParameters = normal
        bgmPlayer?.playbackParameters = normal
    }

    // ======== PlayerListener ========

    private fun buildSyncPlayerListener(context: Context): Player.EventListener {
        return object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // 两路都 READY 后才统一启动，消除起播延迟
                if (playbackState == Player.STATE_READY) {
                    val ep = exoPlayer
                    val bp = bgmPlayer
                    // Both players share this listener, so the one that reaches READY second
                    // passes this check and starts both; a resume while both are READY passes it
                    // too.
                    if (shouldAutoStartSync && !isSyncPausedByUser
                        && ep != null && bp != null
                        && ep.playbackState == Player.STATE_READY
                        && bp.playbackState == Player.STATE_READY
                    ) {
                        // Cleared first so that the READY events the starts below raise, and later
                        // READY transitions such as after a seek or rebuffer, do not start playback
                        // again or fire the load-finish callback a second time.
                        shouldAutoStartSync = false
                        syncOnLoadFinish?.invoke()
                        ep.playWhenReady = true
                        bp.playWhenReady = true
                        // The stored voiceNum value is read as a percentage, so the default 20
                        // gives bgm volume 0.2.
                        val voiceVol = SPUtils.getIntSp("voiceNum", 20)
                        setBgmVolume(voiceVol / 100f)
                        startSyncTimer()
                    }
                }

                // Reports the combined playing state after every state change from either player.
                val epPlaying = exoPlayer?.isPlaying == true
                val bpPlaying = bgmPlayer?.isPlaying == true
                syncPlaybackStateCallback?.invoke(epPlaying || bpPlaying)

                // Completion waits until both players have ended. When only one has ended, the
                // timer resets speeds and skips correction.
                if (playbackState == Player.STATE_ENDED) {
                    val ep = exoPlayer
                    val bp = bgmPlayer
                    if (ep != null && bp != null
                        && ep.playbackState == Player.STATE_ENDED
                        && bp.playbackState == Player.STATE_ENDED
                    ) {
                        stopAutoCatchupAndResetSpeed()
                        stopSyncTimer()
                        syncOnCompletion?.invoke()
                        syncPlaybackStateCallback?.invoke(false)
                    }
                }
            }

            /**
             * An error from either player disarms auto start and stops the timer, but both players
             * stay allocated until syncRelease or the next playOnlineWithBgm.
             */
            override fun onPlayerError(error: ExoPlaybackException) {
                super.onPlayerError(error)
                shouldAutoStartSync = false
                stopAutoCatchupAndResetSpeed()
                Toast.makeText(context, "同步播放出错：${error.message}", Toast.LENGTH_SHORT).show()
                stopSyncTimer()
                syncPlaybackStateCallback?.invoke(false)
            }
        }
    }

    // ======== 资源释放 ========

    private fun releaseExoPlayer() {
        exoPlayer?.release()
        exoPlayer = null
    }

    private fun releaseBgmPlayer() {
        bgmPlayer?.release()
        bgmPlayer = null
    }

    /** 公开查询 */
    fun getAudioTotalDuration(): Long {
        // Returns the voice player's duration, or 0 when there is no player or the call throws.
        // Before the duration is known, ExoPlayer reports C.TIME_UNSET, which is returned
        // unchanged.
        return try { exoPlayer?.duration ?: 0L } catch (e: Exception) { 0L }
    }

}
