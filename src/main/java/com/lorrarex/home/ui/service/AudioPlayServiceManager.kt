/*
 * Keeps one shared handle to AudioPlayService: it starts the service (as a foreground service on
 * Android O and later) and binds it, then forwards playback commands to the bound instance. Each
 * command does nothing while no instance is held. Once connected, it re-posts the service's
 * playback state, current chapter and progress into its own LiveData, so screens can observe them
 * without the binder. It also runs a sleep timer. setShutdownOption arms either a track count or a
 * duration. shouldPauseAfterCompletion is the check for a finished track and shouldContinuePlaying
 * the check before moving on. Time modes also pause the service directly through a Timer.
 */
package com.lorrarex.home.ui.service

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.lorrarex.home.R
import com.lorrarex.home.bean.ChapterDetailBean
import java.util.Timer
import java.util.TimerTask

/**
 * 音频播放服务管理器
 * 单例模式，统一管理AudioPlayService服务的生命周期和音频播放操作
 */
object AudioPlayServiceManager {

    // 服务实例
    private var service: AudioPlayService? = null

    // 服务连接状态
    var isServiceBound = false
        private set

    // 服务是否已启动
    var isServiceStarted = false
        private set

    // 播放状态监听
    val playbackState = MutableLiveData<AudioPlayService.PlaybackState>()
    val currentMusicInfo = MutableLiveData<ChapterDetailBean?>()
    val playProgress = MutableLiveData<AudioPlayService.PlayProgress>()
    val playModeInfo = MutableLiveData<Int>() // 播放模式 1=列表循环 2=顺序播放 3=随机播放

    // 定时器相关状态
    enum class ShutdownOption {
        DISABLED,           // 不开启定时
        CURRENT_AUDIO,      // 当前音频完成后暂停
        TWO_AUDIOS,         // 播放2个音频后暂停
        THREE_AUDIOS,       // 播放3个音频后暂停
        CUSTOM_COUNT,       // 自定音频完成后暂停 n条
        FIFTEEN_MINUTES,    // 15分钟后暂停
        THIRTY_MINUTES,     // 30分钟后暂停
        SIXTY_MINUTES,      // 60分钟后暂停
        CUSTOM_TIME         // 自定时间 n分钟后暂停
    }

    /**
     * Read by the UI to show the armed option; only setShutdownOption changes it.
     */
    var currentShutdownOption = ShutdownOption.DISABLED
        private set
    /**
     * Time of the last setShutdownOption call; every elapsed-time check in the time modes measures
     * from here.
     */
    private var shutdownStartTime = 0L
    var shutdownDuration = 0L  // 毫秒
        private set
    private var shutdownTimer: Timer? = null
    /**
     * Counts completions seen by shouldPauseAfterCompletion in count modes. It is reset only by
     * DISABLED, so the count options set their target relative to it.
     */
    private var playedAudiosCount = 0
    private var totalAudiosToPlay = 0
    /**
     * Once true, shouldContinuePlaying returns false until setShutdownOption is called again,
     * whatever the option.
     */
    private var shutdownTriggered = false
    /**
     * Remembers which service instance already has forwarders attached. A different instance gets
     * new observers, and the old ones stay on the old instance.
     */
    private var observedService: AudioPlayService? = null

    /**
     * 服务连接绑定
     */
    private val serviceConnection = object: ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // The cast needs the service to return its in-process AudioPlayBinder; any other
            // binder type throws ClassCastException here.
            val audioBinder = binder as AudioPlayService.AudioPlayBinder
            service = audioBinder.getService()
            isServiceBound = true
            // 观察服务中的LiveData; the same service bound again (after an unbind or a reconnect)
            // already has this manager's forwarders.
            if (observedService !== service) service?.let { svc ->
                observedService = svc
                // postValue lets rapid updates, such as progress ticks, collapse to the latest
                // value before the main thread delivers it to this manager's observers.
                svc.playbackState.observeForever { state ->
                    playbackState.postValue(state)
                }
                svc.currentMusicInfo.observeForever { chapter ->
                    currentMusicInfo.postValue(chapter)
                }
                svc.playProgress.observeForever { progress ->
                    playProgress.postValue(progress)
                }
            }
        }

        // The binding itself stays registered, so if the system reconnects, onServiceConnected
        // runs again and attaches forwarders if the instance is new.
        override fun onServiceDisconnected(name: ComponentName?) {
            service = null
            isServiceBound = false
        }
    }

    /**
     * 启动并绑定服务
     * @param context Context
     */
    fun startAndBindService(context: Context) {
        // 启动服务
        if (!isServiceStarted) {
            val intent = Intent(context, AudioPlayService::class.java)
            // From Android O, a service started this way must move itself into the foreground
            // promptly, or the platform stops it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
            // Set as soon as the intent is sent, not when the service confirms. Only stopService
            // clears it.
            isServiceStarted = true
        }

        // 绑定服务以便操作
        if (!isServiceBound) {
            // isServiceBound turns true only later, in onServiceConnected, so commands issued
            // right after this call find service null and are dropped.
            val intent = Intent(context, AudioPlayService::class.java)
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        }
    }

    /**
     * 解绑服务（但不停止服务）
     * @param context Context
     */
    fun unbindService(context: Context) {
        if (isServiceBound) {
            try {
                // unbindService throws IllegalArgumentException for a connection that is not
                // registered. That exception is swallowed here so the flag still resets.
                context.unbindService(serviceConnection)
            } catch (e: Exception) {
            }
            // The service reference is kept, so commands still reach the instance after unbinding
            // until stopService or a disconnect clears it.
            isServiceBound = false
        }
    }

    /**
     * 设置播放列表并开始播放
     * @param musicList 音乐列表
     * @param startPosition 起始位置
     * @param autoPlay 是否自动播放（默认true）
     */
    fun setupPlaylist(musicList: List<ChapterDetailBean>, startPosition: Int = 0, autoPlay: Boolean = true) {
        service?.setupPlaylist(musicList, startPosition, autoPlay)
    }

    /**
     * 只更新播放列表数据
     * @param musicList 新的音乐列表数据
     */
    fun updatePlaylistOnly(musicList: List<ChapterDetailBean>) {
        service?.updatePlaylistOnly(musicList)
    }

    /**
     * 播放指定位置的音频
     * @param position 播放位置
     */
    fun playMusic(position: Int) {
        service?.playMusic(position)
    }

    /**
     * 智能播放指定歌曲
     * @param position 播放位置
     */
    fun playMusicSmart(position: Int) {
        service?.playMusicSmart(position)
    }


    /**
     * 开始播放
     */
    fun play() {
        service?.resumePlayback()
    }

    /**
     * 暂停播放
     */
    fun pause() {
        service?.pausePlayback()
    }

    /**
     * 播放下一首
     */
    fun playNext() {
        service?.playNext()
    }

    /**
     * 播放上一首
     */
    fun playPrevious() {
        service?.playPrevious()
    }

    /**
     * 跳转到指定位置
     * @param position 位置（秒）
     */
    fun seekTo(position: Int) {
        // The service takes milliseconds; for example, 90 seconds becomes 90,000 ms.
        service?.seekTo(position.toLong() * 1000)
    }

    /**
     * 设置播放模式
     * @param mode 播放模式 1=列表循环 2=顺序播放 3=随机播放
     */
    fun setPlayMode(mode: Int) {
        service?.setPlayMode(mode)
    }

    /**
     * 获取当前播放模式
     * @return 播放模式 1=列表循环 2=顺序播放 3=随机播放，服务未连接时为2
     */
    fun getPlayMode(): Int {
        return service?.getPlayMode() ?: AudioPlayService.PLAY_MODE_REPEAT_ALL
    }

    /**
     * 切换到下一个播放模式
     */
    fun switchPlayMode() {
        service?.switchPlayMode()
    }

    /**
     * 主动停止前台服务
     */
    fun stopForegroundService() {
        service?.stopForegroundService()
    }

    /**
     * 恢复前台服务
     */
    fun restoreForegroundService() {
        service?.restoreForegroundService()
    }

    /**
     * 停止服务
     * @param context Context
     */
    fun stopService(context: Context) {
        val intent = Intent(context, AudioPlayService::class.java)
        intent.action = AudioPlayService.ACTION_STOP
        // The stop request travels as an ACTION_STOP intent, not through the binder, so it reaches
        // the service even when it is not bound.
        context.startService(intent)
        unbindService(context)
        service = null
        isServiceBound = false
        // With both flags false, the next startAndBindService sends a fresh start intent and binds
        // again.
        isServiceStarted = false
    }

    /**
     * 获取当前播放的章节
     * @return ChapterDetailBean? 当前播放的章节，如果没有则返回null
     */
    fun getCurrentChapter(): ChapterDetailBean? {
        // The list and the index both come from the service. An index outside the list yields null
        // through getOrNull, as does having no service.
        return service?.currentMusicList?.getOrNull(service?.currentPosition ?: 0)
    }

    /**
     * 判断是否正在播放
     * @return Boolean 是否正在播放
     */
    fun isPlaying(): Boolean {
        return service?.isPlaying ?: false
    }

    /**
     * 获取当前播放位置
     * @return Int 当前播放在列表中的位置
     */
    fun getCurrentPosition(): Int {
        return service?.currentPosition ?: 0
    }


    /**
     * 获取播放列表大小
     * @return Int 播放列表大小
     */
    fun getPlaylistSize(): Int {
        return service?.currentMusicList?.size ?:0
    }

    /**
     * 检查播放列表是否为空
     * @return Boolean 播放列表是否为空
     */
    fun isPlaylistEmpty(): Boolean {
        return service?.currentMusicList?.isEmpty() ?: true
    }

    /**
     * 获取上次播放位置
     * @param playList 播放列表
     * @return Int 上次播放位置
     */
    fun getLastPlayingPosition(playList: List<ChapterDetailBean>): Int {
        return service?.getLastPlayingPosition(playList) ?: 0
    }

    /**
     * 判断AudioPlayService是否处于暂停状态
     * @return Boolean 是否处于暂停状态
     */
    fun isPausedState(): Boolean {
        // Comparing to true turns the null result of an unbound manager into false.
        return service?.isPausedState() == true
    }

    /**
     * 获取当前播放模式图标
     * @return Int 播放模式图标
     */
    fun getPlayModeIcon(): Int {
        // When unbound, getPlayMode falls back to repeat-all, so the order icon is shown. Any
        // unknown mode shows the shuffle icon.
        return when (getPlayMode()) {
            AudioPlayService.PLAY_MODE_REPEAT_ONE -> R.drawable.cycle_playback
            AudioPlayService.PLAY_MODE_REPEAT_ALL -> R.drawable.order_playback
            AudioPlayService.PLAY_MODE_SHUFFLE -> R.drawable.shuffle_playback
            else -> R.drawable.shuffle_playback
        }
    }

    /**
     * 设置定时关闭选项
     * @param option 定时关闭选项
     * @param inputValue 自定义值（如custom_count时的音频数量，custom_time时的分钟数）
     */
    fun setShutdownOption(option: ShutdownOption, inputValue: String = "") {
        currentShutdownOption = option
        shutdownTriggered = false
        // The start time is reset for every option, count modes included, and an earlier timed
        // shutdown's timer is stopped; the time options start their own below.
        shutdownStartTime = System.currentTimeMillis()
        stopShutdownTimer()
        
        when (option) {
            ShutdownOption.DISABLED -> {
                totalAudiosToPlay = 0
                playedAudiosCount = 0
                shutdownDuration = 0L
                stopShutdownTimer()
            }
            ShutdownOption.CURRENT_AUDIO -> {
                // The target is relative to completions already counted. For example, with
                // playedAudiosCount at 3, the target is 4, and the next completion check raises
                // the count to 4 and pauses.
                totalAudiosToPlay = playedAudiosCount + 1
                shutdownDuration = 0L
            }
            ShutdownOption.TWO_AUDIOS -> {
                totalAudiosToPlay = playedAudiosCount + 2
                shutdownDuration = 0L
            }
            ShutdownOption.THREE_AUDIOS -> {
                totalAudiosToPlay = playedAudiosCount + 3
                shutdownDuration = 0L
            }
            ShutdownOption.CUSTOM_COUNT -> {
                // Non-numeric input means 5 tracks. Zero or a negative count puts the target at or
                // below the current count, so the next completion pauses.
                val count = inputValue.toIntOrNull() ?: 5
                totalAudiosToPlay = playedAudiosCount + count
                shutdownDuration = 0L
            }
            ShutdownOption.FIFTEEN_MINUTES -> {
                // 15 * 60 * 1000 = 900,000 ms, which is also the Timer delay.
                shutdownDuration = 15 * 60 * 1000L
                totalAudiosToPlay = 0
                startShutdownTimer()
            }
            ShutdownOption.THIRTY_MINUTES -> {
                shutdownDuration = 30 * 60 * 1000L
                totalAudiosToPlay = 0
                startShutdownTimer()
            }
            ShutdownOption.SIXTY_MINUTES -> {
                shutdownDuration = 60 * 60 * 1000L
                totalAudiosToPlay = 0
                startShutdownTimer()
            }
            ShutdownOption.CUSTOM_TIME -> {
                // Empty or non-numeric input means 90 minutes, and a negative number means 0, which
                // pauses at once. For example, "45" gives 45 * 60 * 1000 = 2,700,000 ms.
                val customMinutes = (inputValue.toIntOrNull() ?: 90).coerceAtLeast(0)
                shutdownDuration = customMinutes * 60 * 1000L
                totalAudiosToPlay = 0
                startShutdownTimer()
            }
        }
    }

    /**
     * 检查是否应该暂停播放
     * @return Boolean 是否应该暂停播放
     */
    fun shouldPauseAfterCompletion(): Boolean {
        if (currentShutdownOption == ShutdownOption.DISABLED) {
            return false
        }
        
        // In time mode the completion counter is not touched. A track that ends after the deadline
        // pauses even if the Timer has not fired yet.
        return if (isTimeBasedShutdown()) {
            // 时间模式：检查是否到达设定时间
            val elapsedTime = System.currentTimeMillis() - shutdownStartTime
            if (elapsedTime >= shutdownDuration) {
                shutdownTriggered = true
                true
            } else {
                false
            }
        } else {
            // 音频模式：检查是否完成设定数量的音频
            playedAudiosCount++
            if (playedAudiosCount >= totalAudiosToPlay) {
                shutdownTriggered = true
                true
            } else {
                false
            }
        }
    }

    /**
     * 检查是否应该继续播放（用于在播放下一首之前检查）
     * @return Boolean 是否应该继续播放
     */
    fun shouldContinuePlaying(): Boolean {
        // This only reads state and never counts a track, so it can be called any number of times
        // before advancing.
        return if (shutdownTriggered) {
            false
        } else if (currentShutdownOption == ShutdownOption.DISABLED) {
            true
        } else if (isTimeBasedShutdown()) {
            // 时间模式：检查是否已到达设定时间
            val elapsedTime = System.currentTimeMillis() - shutdownStartTime
            // Returns false once the duration has passed, independent of whether the Timer has
            // run.
            elapsedTime < shutdownDuration
        } else {
            // 音频模式：检查是否还未完成设定数量的音频
            playedAudiosCount < totalAudiosToPlay
        }
    }

    /**
     * 判断是否为时间模式的定时关闭
     * @return Boolean 是否为时间模式
     */
    private fun isTimeBasedShutdown(): Boolean {
        // Only the four time options count as time-based; DISABLED and all count options fall to
        // false.
        return when (currentShutdownOption) {
            ShutdownOption.FIFTEEN_MINUTES,
            ShutdownOption.THIRTY_MINUTES,
            ShutdownOption.SIXTY_MINUTES,
            ShutdownOption.CUSTOM_TIME -> true
            else -> false
        }
    }

    /**
     * 启动时间模式的定时器
     */
    private fun startShutdownTimer() {
        stopShutdownTimer() // 停止现有计时器
        
        val timer = Timer()
        shutdownTimer = timer
        // A one-shot task delayed by shutdownDuration. run() checks the elapsed time again against
        // the start time set in setShutdownOption.
        timer.schedule(object : TimerTask() {
            override fun run() {
                val elapsedTime = System.currentTimeMillis() - shutdownStartTime
                if (elapsedTime >= shutdownDuration) {
                    // 在主线程中暂停播放
                    Handler(Looper.getMainLooper()).post {
                        shutdownTriggered = true
                        // This only pauses. The option stays armed, and shutdownTriggered keeps
                        // shouldContinuePlaying false until the option is set again.
                        service?.pausePlayback()
                    }
                    // This ends the task and the Timer's own thread with it.
                    timer.cancel()
                }
            }
        }, shutdownDuration)
    }

    /**
     * 停止定时器
     */
    private fun stopShutdownTimer() {
        // Cancelling drops tasks that have not yet run. A pause already posted to the main thread
        // still runs.
        shutdownTimer?.cancel()
        shutdownTimer = null
    }

}
