/*
 * Runs audio playback as a bound foreground service that keeps a media session and a notification
 * in step with DualChannelPlayerManager, which plays a voice track and a background track
 * together. A client binds, gets the service instance, calls startPlayer with an article and a
 * start position, and registers callbacks that are passed straight to the manager. Play, pause and
 * seek requests from the media session, and ACTION_PLAY_PAUSE intents, all go to the same manager
 * calls. The isPlaying flag changes only when a state callback registered through
 * setPlaybackStateCallback fires, and the play/pause toggle depends on that flag.
 */
package com.lorrarex.home.ui.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.core.app.NotificationCompat

import com.lorrarex.common.utils.SPUtils
import com.lorrarex.home.R
import com.lorrarex.home.bean.ArticleDetailBean
import com.lorrarex.home.utils.DualChannelPlayerManager

/**
 * 音频播放服务：前台播放通知 + 媒体会话控制
 */
class ReadDetailService : Service() {

    /**
     * Bound clients get the service object itself through getService, so they call its public
     * methods directly rather than through a message interface.
     */
    private val binder = ReadDetailServiceBinder()
    private var mediaSession: MediaSessionCompat? = null

    // 当前文章信息与播放状态
    private var currentArticleDetail: ArticleDetailBean? = null
    /**
     * This is set only in updatePlaybackState. That runs only while a non-null callback is
     * registered through setPlaybackStateCallback, so without one the flag stays false and
     * ACTION_PLAY_PAUSE always tries to resume.
     */
    private var isPlaying = false
    /**
     * This is the start position passed to the last startPlayer call, not the live position. The
     * resumePlayback fallback restarts from here.
     */
    private var startPlayerProgress = 0L

    inner class ReadDetailServiceBinder : Binder() {
        fun getService(): ReadDetailService = this@ReadDetailService
    }

    override fun onBind(intent: Intent?): IBinder = binder

    /**
     * A callback is passed on after updatePlaybackState, so isPlaying, the session and the
     * notification follow the players; null clears the manager's callback.
     */
    fun setPlaybackStateCallback(callback: ((Boolean) -> Unit)?) {
        if (callback == null) {
            DualChannelPlayerManager.setSyncPlaybackStateCallback(null)
        } else {
            // updatePlaybackState runs before the caller's callback, so the session and
            // notification already show the new state when the caller reacts.
            DualChannelPlayerManager.setSyncPlaybackStateCallback { updatePlaybackState(it); callback(it) }
        }
    }

    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
        initializeMediaSession()
    }

    // region 服务初始化
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or any other action does nothing, and the service keeps running.
        when (intent?.action) {
            ACTION_PLAY_PAUSE -> {
                if (isPlaying) pausePlayback() else resumePlayback()
            }
        }
        // 被系统杀死后不重新启动服务
        return START_NOT_STICKY
    }

    /**
     * 创建通知渠道
     */
    private fun createNotificationChannel() {
        // Notification channels exist only from API 26. On older versions the channel ID given to
        // the builder has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "背诵播放",
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                description = "音频播放控制"
                setShowBadge(false)
                lockscreenVisibility = android.app.Notification.VISIBILITY_PUBLIC
            }
            getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }
    }

    /**
     * 初始化MediaSession（控制锁屏/蓝牙）
     */
    private fun initializeMediaSession() {
        // Transport controls from the lock screen or Bluetooth are routed to the same methods the
        // bound client uses.
        mediaSession = MediaSessionCompat(this, "AudioPlayService").apply {
            setCallback(object : MediaSessionCompat.Callback() {
                override fun onPlay() = resumePlayback()
                override fun onPause() = pausePlayback()
                override fun onSeekTo(pos: Long) = seekTo(pos)
            })
            setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)
            isActive = true
            // The session starts in STATE_NONE at position 0 until a playback state update
            // replaces it.
            setPlaybackState(
                PlaybackStateCompat.Builder()
                    .setActions(PlaybackStateCompat.ACTION_PAUSE or PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_SEEK_TO)
                    .setState(PlaybackStateCompat.STATE_NONE, 0, 1.0f)
                    .build()
            )
        }
    }

    // endregion

    // region 播放核心逻辑
    /**
     * 更新媒体元数据与通知（标题、时长）
     * @param articleDetailBean 文章详情
     */
    fun updateMediaMetadata(articleDetailBean: ArticleDetailBean) {
        // The duration is multiplied by 1000 because METADATA_KEY_DURATION is in milliseconds. For
        // example, audioDuration 90 gives 90000.
        val metadataBuilder = MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, articleDetailBean.title)
            .putLong(
                MediaMetadataCompat.METADATA_KEY_DURATION,
                articleDetailBean.audioDuration * 1000
            )

        // 设置媒体元数据
        mediaSession?.setMetadata(metadataBuilder.build())

        // 更新通知
        getSystemService(NotificationManager::class.java)?.notify(NOTIFICATION_ID, buildNotification(articleDetailBean.title))
    }

    private fun createPendingIntent(action: String): PendingIntent {
        val intent = Intent(this, ReadDetailService::class.java).apply {
            this.action = action
        }
        // Using action.hashCode() as the request code gives each action its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes the intent of an existing one.
        return PendingIntent.getService(
            this,
            action.hashCode(), // 唯一标识，避免 PendingIntent 冲突
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    private fun buildNotification(
        title: String?
    ): Notification {
        // The notification has no action buttons or content intent. It shows only the title and
        // the icon.
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(title)
            .setContentText("")
            .setSmallIcon(R.mipmap.app_logo)
            // 锁屏可见
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            // 只提醒一次，不重复打扰
            .setOnlyAlertOnce(true)
            .build()
    }
    // endregion

    // region 播放控制对外接口
    /**
     * 设置同步进度回调（更新 UI 显示）
     */
    fun setSyncProgressUpdateCallback(callback: ((Long, Long) -> Unit)?) {
        // The manager always receives a non-null lambda. Passing null here registers a wrapper
        // that does nothing, so the manager's callback is not cleared;
        // removeSyncProgressUpdateCallback does that.
        DualChannelPlayerManager.setSyncProgressUpdateCallback { currentPosition, totalDuration ->
            callback?.invoke(currentPosition, totalDuration)
        }
    }

    /**
     * 设置同步加载完成回调
     */
    fun setSyncLoadFinishCallback(callback: (() -> Unit)?) {
        DualChannelPlayerManager.setSyncLoadFinishCallback(callback)
    }

    /**
     * 设置同步播放完成回调
     */
    fun setSyncCompletionCallback(callback: (() -> Unit)?) {
        DualChannelPlayerManager.setSyncCompletionCallback(callback)
    }

    /**
     * 移除同步播放完成回调
     */
    fun removeSyncCompletionCallback() {
        DualChannelPlayerManager.removeSyncCompletionCallback()
    }

    /**
     * 移除同步加载完成回调
     */
    fun removeSyncLoadFinishCallback() {
        DualChannelPlayerManager.removeSyncLoadFinishCallback()
    }

    /**
     * 移除同步进度回调
     */
    fun removeSyncProgressUpdateCallback() {
        DualChannelPlayerManager.removeSyncProgressUpdateCallback()
    }

    /**
     * 设置同步播放器倍速
     */
    fun setSyncPlaybackSpeed(speed: Float) {
        DualChannelPlayerManager.setSyncPlaybackSpeed(speed)
    }

    /**
     * 同步跳转到指定位置
     */
    fun syncSeekTo(positionMs: Long) {
        DualChannelPlayerManager.syncSeekTo(positionMs)
    }

    /**
     * 同步暂停（语音+背景音同时暂停）
     */
    fun syncPause() {
        DualChannelPlayerManager.syncPause()
    }

    /**
     * 同步恢复播放（语音+背景音同时恢复）
     */
    fun syncResume() {
        DualChannelPlayerManager.syncResume()
    }

    /**
     * 同步释放资源
     */
    fun syncRelease() {
        DualChannelPlayerManager.syncRelease()
    }

    /**
     * 跳转到指定位置
     */
    fun seekTo(positionMs: Long) {
        // The media session's onSeekTo reaches the manager through this method.
        syncSeekTo(positionMs)
    }

    /**
     * 暂停播放
     */
    fun pausePlayback() {
        DualChannelPlayerManager.syncPause()
    }

    /**
     * 恢复播放；无法恢复时按上次的文章和进度重新开始播放
     */
    fun resumePlayback() {
        // If the manager cannot resume, playback restarts from the stored article and start
        // position. If startPlayer has never been called, nothing happens.
        if (!DualChannelPlayerManager.trySyncResume()) {
            currentArticleDetail?.let { startPlayer(it, startPlayerProgress) }
        }
    }

    /**
     * 启动播放器并启动前台服务
     * @param detail 文章详情
     * @param startPositionMs 初始播放位置（毫秒）
     */
    fun startPlayer(
        detail: ArticleDetailBean,
        startPositionMs: Long
    ) {
        // The article and position are stored before playback starts so resumePlayback can rebuild
        // the player later.
        this.currentArticleDetail = detail
        this.startPlayerProgress = startPositionMs

        // 初始化播放器
        DualChannelPlayerManager.playOnlineWithBgm(
            context = this,
            voiceUrl = detail.contentAudio,
            bgmUrl = detail.contentBgm,
            startPositionMs = startPositionMs
        )

        // The saved speed is applied after playOnlineWithBgm has set up the players.
        settingPlayerSpeed()
        // 启动前台服务
        val notification = buildNotification("正在播放")
        // The service becomes foreground with a placeholder title. updateMediaMetadata then posts
        // under the same ID and replaces it with the article title.
        startForeground(NOTIFICATION_ID, notification)

        // 更新锁屏信息
        updateMediaMetadata(
            articleDetailBean = detail
        )
    }

    //根据本地值设置倍速
    private fun settingPlayerSpeed() {
        // A stored 0, 1 or 2 maps to 0.75, 1.0 or 1.25. A missing key reads as 1, giving 1.0, and
        // any other stored value also gives 1.0.
        val speed = when (SPUtils.getIntSp("play_speed", 1)) {
            0 -> 0.75f
            1 -> 1.0f
            2 -> 1.25f
            else -> 1.0f // 默认值
        }
        setSyncPlaybackSpeed(speed)
    }

    override fun onDestroy() {
        super.onDestroy()
        // 清除回调
        DualChannelPlayerManager.setSyncPlaybackStateCallback(null)
        mediaSession?.release()
        try {
            // Passing true also removes the notification. Any exception is ignored so that
            // teardown can finish.
            stopForeground(true)
        } catch (e: Exception) {
            // 忽略异常
        }
    }
    // endregion

    // region 辅助方法
    /**
     * 更新锁屏播放进度
     * @param positionMs 当前播放位置（毫秒）
     * @param durationMs 总时长（毫秒）
     */
    private fun updatePlaybackPosition(positionMs: Long, durationMs: Long) {
        // Metadata is replaced only when the duration is positive. A duration of 0 keeps the
        // previous title and duration.
        if (durationMs > 0) {
            val metadataBuilder = MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, currentArticleDetail?.title ?: "")
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, durationMs)

            mediaSession?.setMetadata(metadataBuilder.build())
        }
        val state = if (isPlaying) {
            PlaybackStateCompat.STATE_PLAYING
        } else {
            PlaybackStateCompat.STATE_PAUSED
        }
        // The playback speed is 0 while paused, so lock-screen controls do not advance the
        // position between updates.
        val playbackState = PlaybackStateCompat.Builder()
            .setActions(PlaybackStateCompat.ACTION_PAUSE or PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_SEEK_TO)
            .setState(
                state,
                positionMs,
                if (isPlaying) 1f else 0f
            )
            .build()

        mediaSession?.setPlaybackState(playbackState)

        // 更新通知
        getSystemService(NotificationManager::class.java)?.notify(
            NOTIFICATION_ID,
            buildNotification(currentArticleDetail?.title ?: "正在播放")
        )
    }

    /**
     * 更新播放状态（媒体会话与通知）
     */
    private fun updatePlaybackState(playing: Boolean) {
        isPlaying = playing

        val state = if (playing) {
            PlaybackStateCompat.STATE_PLAYING
        } else {
            PlaybackStateCompat.STATE_PAUSED
        }

        // There is no fresh position here, so the state reuses the last position the session
        // reported, or 0 if it has none. The speed is always 1f, even when the state is paused.
        val playbackState = PlaybackStateCompat.Builder()
            .setActions(PlaybackStateCompat.ACTION_PAUSE or PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_SEEK_TO)
            .setState(
                state,
                mediaSession?.controller?.playbackState?.position ?: 0,
                1f
            )
            .build()

        mediaSession?.setPlaybackState(playbackState)

        // 更新通知
        getSystemService(NotificationManager::class.java)?.notify(
            NOTIFICATION_ID,
            buildNotification(currentArticleDetail?.title ?: "正在播放")
        )
    }
    // endregion

    companion object {
        private const val CHANNEL_ID = "AudioPlayChannel"

        /**
         * The foreground start and every later update share this ID, so each post replaces the
         * single notification instead of adding another.
         */
        private const val NOTIFICATION_ID = 1001

        // 通知栏自定义按钮 Action
        const val ACTION_PLAY_PAUSE = "ACTION_PLAY_PAUSE"
    }
}
