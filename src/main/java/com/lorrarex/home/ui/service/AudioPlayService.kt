/*
 * Runs a foreground media service that plays each chapter as two tracks kept side by side: a voice
 * track and a background-music track, each driven by its own player manager. Bound clients,
 * notification buttons and media-session callbacks all reach the same play, pause, skip and seek
 * methods. A main-thread runnable polls both players every 100 ms. It publishes progress to
 * LiveData, brings the isPlaying flag into line with what the players report, and adjusts speeds
 * so the tracks stay aligned. Listening time is credited through addPlayDurationAndReport, which
 * must run before isPlaying or lastRecordTime change.
 */
package com.lorrarex.home.ui.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.app.NotificationCompat
import androidx.lifecycle.MutableLiveData
import com.google.android.exoplayer2.PlaybackParameters
import com.lorrarex.common.utils.SPUtils
import com.lorrarex.home.R
import com.lorrarex.home.bean.ChapterDetailBean
import com.lorrarex.home.ui.activity.ChapterListActivity
import com.lorrarex.home.ui.viewmodel.HomeViewModel
import com.lorrarex.home.utils.ExoBgmServicePlayerManager
import com.lorrarex.home.utils.ExoServicePlayerManager
import kotlin.random.Random

/**
 * Bound clients read and write public fields such as currentPosition and currentMusicList
 * directly, and the service's own reads of them run on the main thread.
 */
class AudioPlayService : Service() {

    /**
     * The action strings are set as the intent action by createPendingIntent and matched in
     * handleIntent; the play-mode ints are persisted as-is under "audioPlayMode".
     */
    companion object {
        const val CHANNEL_ID = "AudioPlayChannel"
        const val NOTIFICATION_ID = 1001

        const val ACTION_PREVIOUS = "ACTION_PREVIOUS"
        const val ACTION_NEXT = "ACTION_NEXT"
        const val ACTION_STOP = "ACTION_STOP"
        const val ACTION_PLAY_PAUSE = "ACTION_PLAY_PAUSE"

        const val PLAY_MODE_REPEAT_ONE = 1
        const val PLAY_MODE_REPEAT_ALL = 2
        const val PLAY_MODE_SHUFFLE = 3
    }

    /**
     * Held in seconds, not milliseconds; reset to 0 for each track and refreshed from the voice
     * player by the progress poll.
     */
    private var currentTime = 0
    /**
     * Held in seconds; seeded from the bean's audioDuration, then replaced by the voice player's
     * duration once that is above zero.
     */
    private var audioDuration = 0
    private var mediaSession: MediaSessionCompat? = null

    private var audioManager: AudioManager? = null
    private var audioFocusRequest: AudioFocusRequest? = null
    /**
     * Set only when a focus loss causes the pause, so a later AUDIOFOCUS_GAIN resumes only that
     * kind of pause and never overrides a user pause.
     */
    private var wasPausedByFocusLoss = false

    /**
     * playCurrentMusic and createNotification index the list with this after checking only for
     * emptiness or a negative value, so it must stay below the list size.
     */
    var currentPosition = 0
    var isPlaying = false
    var currentMusicList: MutableList<ChapterDetailBean> = mutableListOf()

    /**
     * Shuffle positions in visiting order, oldest first and without duplicates; playRandomNext
     * trims from the front and playRandomPrevious pops from the end.
     */
    private val randomPlayHistory = mutableListOf<Int>()
    private var playMode = PLAY_MODE_REPEAT_ALL

    private var homeViewModel: HomeViewModel? = null
    /**
     * Wall-clock start in milliseconds of the listening span not yet reported; 0 means no span is
     * open, which turns addPlayDurationAndReport into a no-op.
     */
    private var lastRecordTime: Long = 0L

    private val binder = AudioPlayBinder()

    /**
     * Catch-up starts at a gap of 400 ms or more and ends only below 100 ms. Between 100 and 399
     * ms the current speeds are left as they are, so speeds do not flip back and forth near one
     * threshold.
     */
    private val desyncThresholdMs = 400L
    private val resyncHysteresisMs = 100L
    private val catchupSpeed = 1.1f
    private var isAutoCatchupActive = false

    /**
     * The user-chosen speed that catch-up multiplies; for example, 1.5 × 1.1 gives 1.65 for the
     * lagging track.
     */
    private var baseSpeed = 1.0f

    /**
     * The public properties expose the same mutable LiveData objects. Every update uses postValue,
     * so it may be issued from any thread.
     */
    private val _playbackState = MutableLiveData<PlaybackState>()
    val playbackState: MutableLiveData<PlaybackState> = _playbackState

    private val _currentMusicInfo = MutableLiveData<ChapterDetailBean>()
    val currentMusicInfo: MutableLiveData<ChapterDetailBean> = _currentMusicInfo

    private val _playProgress = MutableLiveData<PlayProgress>()
    val playProgress: MutableLiveData<PlayProgress> = _playProgress

    /**
     * Because this handler is bound to the main looper, the runnable and the flags it touches are
     * handled on the main thread.
     */
    private val progressHandler = Handler(Looper.getMainLooper())
    private var isProgressUpdaterRunning = false
    private val progressIntervalMs = 100L

    /**
     * Reposts itself every 100 ms whatever happens inside it; only stopProgressUpdater removes it.
     */
    private val progressRunnable = object : Runnable {
        override fun run() {
            try {
                val voicePosMs = ExoServicePlayerManager.getCurrentPosition()
                val bgmPosMs = ExoBgmServicePlayerManager.getCurrentPosition()

                val duration = ExoServicePlayerManager.getDuration()
                // Progress is published only while playing with a known duration; for example,
                // voice at 65,400 ms of 180,000 ms posts PlayProgress(65, 180).
                if (isPlaying && duration > 0) {
                    currentTime = (voicePosMs / 1000).toInt()
                    audioDuration = (duration / 1000).toInt()
                    _playProgress.postValue(PlayProgress(currentTime, audioDuration))
                    // Rebuilding the notification on each tick keeps its title and play/pause icon
                    // current.
                    updateNotification()
                }

                // Catches pauses or resumes that happen inside the players, such as end of stream.
                // The open span is reported first, while the old isPlaying still decides whether
                // it counts.
                val mainIsPlaying = ExoServicePlayerManager.isPlaying()
                val bgmIsPlaying = ExoBgmServicePlayerManager.isPlaying()
                val anyPlaying = mainIsPlaying || bgmIsPlaying
                if (isPlaying != anyPlaying) {
                    addPlayDurationAndReport()
                    isPlaying = anyPlaying
                    if (isPlaying) {
                        // Only a start opens a new span. On a stop, addPlayDurationAndReport has
                        // already moved lastRecordTime, and with isPlaying now false later reports
                        // skip it.
                        lastRecordTime = System.currentTimeMillis()
                    }
                    updatePlaybackState()
                }

                applyAutoSpeedSync(voicePosMs, bgmPosMs, mainIsPlaying, bgmIsPlaying)
            } catch (e: Exception) {
                if (isPlaying && currentTime < audioDuration) {
                    currentTime++
                    _playProgress.postValue(PlayProgress(currentTime, audioDuration))
                }
            }
            // Placed outside the try so the loop keeps running after a failure.
            progressHandler.postDelayed(this, progressIntervalMs)
        }
    }

    data class PlaybackState(
        val isPlaying: Boolean,
        val currentPosition: Int
    )

    data class PlayProgress(
        val currentTime: Int,
        val duration: Int
    )

    /**
     * Returns the service instance itself, so bound clients call its public methods directly in
     * the same process.
     */
    inner class AudioPlayBinder : Binder() {
        fun getService(): AudioPlayService = this@AudioPlayService
    }

    /**
     * Order matters: the channel must exist before startForeground posts to it, and the session
     * must exist so the notification can attach its token. The mode is loaded before any playback
     * reads it. With no playlist yet, the first notification shows the fallback title.
     */
    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
        initializeMediaSession()
        initializeAudioManager()
        setupExoPlayerCallbacks()
        loadPlayModeFromPreferences()
        startForeground(NOTIFICATION_ID, createNotification())
        // Assigned on this line, so the !! on the next line cannot fail.
        homeViewModel = HomeViewModel()
        HearingReportManager.initialize(homeViewModel!!)
    }

    override fun onBind(intent: Intent?): IBinder {
        return binder
    }

    /**
     * Notification buttons arrive here as start intents; START_NOT_STICKY means the system will
     * not recreate the service after killing it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        handleIntent(intent)
        return START_NOT_STICKY
    }

    private fun handleIntent(intent: Intent?) {
        // A null or unknown action, as in a plain start, does nothing.
        when (intent?.action) {
            ACTION_PREVIOUS -> playPrevious()
            ACTION_NEXT -> playNext()
            ACTION_STOP -> stopPlayback()
            ACTION_PLAY_PAUSE -> togglePlayPause()
        }
    }

    private fun createNotificationChannel() {
        // Notification channels exist only from API 26; on older versions the channel id passed to
        // the builder is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "背诵播放",
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                description = "音频播放控制"
                setShowBadge(false)
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            }
            getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }
    }

    private fun initializeMediaSession() {
        // Headset buttons and system media controls reach the same methods that the notification
        // buttons use.
        mediaSession = MediaSessionCompat(this, "AudioPlayService").apply {
            setCallback(object : MediaSessionCompat.Callback() {
                override fun onPlay() {
                    resumePlayback()
                }

                override fun onPause() {
                    pausePlayback()
                }

                override fun onSkipToNext() {
                    playNext()
                }

                override fun onSkipToPrevious() {
                    playPrevious()
                }

                override fun onStop() {
                    stopPlayback()
                }

                override fun onSeekTo(pos: Long) {
                    seekTo(pos)
                }
            })
            setFlags(
                MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or
                        MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS
            )
            // The session must be active to receive media-button and transport-control events.
            isActive = true
        }
    }

    private fun initializeAudioManager() {
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 one prebuilt request is reused for both request and abandon, because
            // abandonAudioFocusRequest must receive the same request object.
            audioFocusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(
                    AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build()
                )
                .setAcceptsDelayedFocusGain(true)
                .setOnAudioFocusChangeListener(audioFocusChangeListener)
                .build()
        }
    }

    /**
     * As a property initializer this runs during construction, before onCreate, so the listener
     * already exists when initializeAudioManager builds the request.
     */
    private val audioFocusChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> {
                // Resumes only a pause caused by focus loss, so a user pause is never undone by
                // regaining focus.
                if (wasPausedByFocusLoss) {
                    resumePlayback()
                }
            }

            AudioManager.AUDIOFOCUS_LOSS -> {
                if (isPlaying) {
                    pausePlayback(byFocusLoss = true)
                }
            }

            // Transient loss, including the can-duck case, pauses playback fully instead of
            // lowering the volume.
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                if (isPlaying) {
                    pausePlayback(byFocusLoss = true)
                }
            }
        }
    }

    private fun setupExoPlayerCallbacks() {
        // Only the voice player's completion ends a track; BGM completion is not observed.
        ExoServicePlayerManager.setCompletionCallback {
            onPlaybackCompleted()
        }

        // Started at creation, so polling runs even before any playlist is set.
        startProgressUpdater()
    }

    private fun startProgressUpdater() {
        // Prevents the runnable from being posted twice, which would double the tick rate.
        if (!isProgressUpdaterRunning) {
            isProgressUpdaterRunning = true
            progressHandler.post(progressRunnable)
        }
    }

    private fun stopProgressUpdater() {
        isProgressUpdaterRunning = false
        progressHandler.removeCallbacks(progressRunnable)
    }

    /**
     * The start position is not range-checked, so it must be valid for a non-empty list. With
     * autoPlay false the track is still loaded and started, then paused.
     */
    fun setupPlaylist(musicList: List<ChapterDetailBean>, startPosition: Int = 0, autoPlay:Boolean = true) {
        currentMusicList.clear()
        currentMusicList.addAll(musicList)
        currentPosition = startPosition

        if (currentMusicList.isNotEmpty()) {
            playCurrentMusic(autoPlay)
        }
    }

    /**
     * Swaps the list without restarting audio and follows the current item by id. For example, id
     * 42 moving from index 3 to 0 sets currentPosition to 0. If the id is gone, the old index
     * stays when it still fits, or becomes 0 otherwise; an empty new list leaves it unchanged.
     */
    fun updatePlaylistOnly(musicList: List<ChapterDetailBean>) {
        val currentSongId = if (currentMusicList.isNotEmpty() && currentPosition >= 0 && currentPosition < currentMusicList.size) {
            currentMusicList[currentPosition].id
        } else {
            null
        }

        currentMusicList.clear()
        currentMusicList.addAll(musicList)

        if (currentSongId != null && musicList.isNotEmpty()) {
            val newPosition = musicList.indexOfFirst { it.id == currentSongId }
            if (newPosition >= 0) {
                currentPosition = newPosition
            } else if (currentPosition >= musicList.size) {
                currentPosition = 0
            }
        }

        // Only reposts the current item's info; the players keep playing whatever was already
        // loaded.
        if (currentMusicList.isNotEmpty() && currentPosition >= 0 && currentPosition < currentMusicList.size) {
            val currentSong = currentMusicList[currentPosition]
            _currentMusicInfo.postValue(currentSong)
        }
    }

    fun playMusic(position: Int) {
        if (position >= 0 && position < currentMusicList.size) {
            currentPosition = position
            playCurrentMusic()
        }
    }

    fun playMusicSmart(position: Int) {
        if (position < 0 || position >= currentMusicList.size) {
            return
        }

        val targetSong = currentMusicList[position]
        val currentSong = getCurrentMusic()

        // Selecting the item that is already current does nothing rather than restarting it; items
        // are compared by id, not by index.
        if (currentSong != null && currentSong.id == targetSong.id) {
            return
        } else {
            playMusic(position)
        }
    }

    private fun getCurrentMusic(): ChapterDetailBean? {
        return if (currentPosition >= 0 && currentPosition < currentMusicList.size) {
            currentMusicList[currentPosition]
        } else null
    }

    /**
     * Starts a track: reports the previous span, resets counters, loads both players, applies BGM
     * volume and the optional intro skip, then publishes state and refreshes the foreground
     * notification.
     */
    private fun playCurrentMusic(autoPlay:Boolean = true) {
        if (currentMusicList.isEmpty() || currentPosition < 0) return

        val currentSong = currentMusicList[currentPosition]

        // Must run before isPlaying and lastRecordTime are reset, so the previous track's time is
        // credited before startNewTrack.
        addPlayDurationAndReport()

        currentTime = 0
        audioDuration = currentSong.audioDuration
        // Set true even when autoPlay is false; the progress poll later corrects it from the
        // players' actual state.
        isPlaying = true
        wasPausedByFocusLoss = false

        HearingReportManager.startNewTrack(currentSong.id, currentSong.id)
        lastRecordTime = System.currentTimeMillis()

        requestAudioFocus()

        ExoServicePlayerManager.playOnline(this, currentSong.contentAudio)
        ExoBgmServicePlayerManager.playOnline(this, currentSong.contentBgm)

        // Stored as a percentage with a default of 20, so 20 gives BGM a volume of 0.2; the voice
        // volume is not changed.
        val volume = SPUtils.getIntSp("voiceNum", 20)
        ExoBgmServicePlayerManager.setVolume(volume / 100f)

        val skipFront = SPUtils.getIntSp("skipFront")
        if (skipFront == 1) {
            // openingEnd is in seconds; 12 seeks both players to 12,000 ms, which keeps them
            // aligned.
            ExoServicePlayerManager.seekTo(currentSong.openingEnd.toLong() * 1000)
            ExoBgmServicePlayerManager.seekTo(currentSong.openingEnd.toLong() * 1000)
        }

        _playProgress.postValue(PlayProgress(currentTime, audioDuration))
        _currentMusicInfo.postValue(currentSong)

        updatePlaybackState()
        updateMediaSessionMetadata(currentSong)
        saveCurrentPlayingSong(currentSong.id)

        // Calling startForeground again replaces the notification with the new track's details and
        // re-enters the foreground after stopForegroundService.
        startForeground(NOTIFICATION_ID, createNotification())

        if (!isProgressUpdaterRunning) {
            startProgressUpdater()
        }

        // Pausing after starting leaves the track loaded and positioned, ready to resume.
        if (!autoPlay) {
            ExoServicePlayerManager.pause()
            ExoBgmServicePlayerManager.pause()
        }
    }

    private fun togglePlayPause() {
        if (isPlaying) {
            pausePlayback()
        } else {
            resumePlayback()
        }
    }

    /**
     * The span is reported while isPlaying is still true, and zeroing lastRecordTime then closes
     * it. byFocusLoss is remembered for the focus listener.
     */
    fun pausePlayback(byFocusLoss: Boolean = false) {
        addPlayDurationAndReport()
        HearingReportManager.onPlaybackPaused()

        ExoServicePlayerManager.pause()
        ExoBgmServicePlayerManager.pause()
        // Cancels any catch-up in progress, so both players return to baseSpeed.
        stopAutoCatchupAndResetSpeed()
        isPlaying = false
        lastRecordTime = 0L

        wasPausedByFocusLoss = byFocusLoss

        updatePlaybackState()
        updateNotification()
    }

    /**
     * Opens a new span and requests focus again, ignoring the result. Speeds are reset before
     * resuming, so both tracks restart at baseSpeed.
     */
    fun resumePlayback() {
        if (currentMusicList.isEmpty()) return

        lastRecordTime = System.currentTimeMillis()

        requestAudioFocus()

        stopAutoCatchupAndResetSpeed()
        ExoServicePlayerManager.resume()
        ExoBgmServicePlayerManager.resume()

        isPlaying = true
        wasPausedByFocusLoss = false

        updatePlaybackState()
        updateNotification()

        if (!isProgressUpdaterRunning) {
            startProgressUpdater()
        }
    }

    fun playNext() {
        if (currentMusicList.isEmpty()) return

        if (playMode == PLAY_MODE_SHUFFLE) {
            playRandomNext()
        } else {
            // Wraps around outside shuffle mode; with 5 tracks, position 4 goes to 0.
            currentPosition = if (currentPosition < currentMusicList.size - 1) {
                currentPosition + 1
            } else {
                0
            }
            playCurrentMusic()
        }
    }

    fun playPrevious() {
        if (currentMusicList.isEmpty()) return

        if (playMode == PLAY_MODE_SHUFFLE) {
            playRandomPrevious()
        } else {
            // Wraps backwards; position 0 goes to size - 1.
            currentPosition = if (currentPosition > 0) {
                currentPosition - 1
            } else {
                currentMusicList.size - 1
            }
            playCurrentMusic()
        }
    }

    /**
     * Full shutdown: focus is released, the foreground notification is removed and the service
     * stops itself. The players are stopped here and released only in onDestroy.
     */
    private fun stopPlayback() {
        addPlayDurationAndReport()
        HearingReportManager.onPlaybackStopped()

        ExoServicePlayerManager.stop()
        ExoBgmServicePlayerManager.stop()
        stopAutoCatchupAndResetSpeed()
        isPlaying = false
        lastRecordTime = 0L
        wasPausedByFocusLoss = false

        updatePlaybackState()
        abandonAudioFocus()

        stopForeground(true)
        stopSelf()
    }

    fun seekTo(positionMs: Long) {
        ExoServicePlayerManager.seekTo(positionMs)
        ExoBgmServicePlayerManager.seekTo(positionMs)
        // Both players get the same millisecond position so they stay aligned; currentTime rounds
        // down, so 65,900 ms becomes 65.
        currentTime = (positionMs / 1000).toInt()
        _playProgress.postValue(PlayProgress(currentTime, audioDuration))
    }

    /**
     * Cycles REPEAT_ALL, REPEAT_ONE, SHUFFLE, then back to REPEAT_ALL; any other stored value
     * returns to REPEAT_ALL. Unlike setPlayMode, it keeps the shuffle history.
     */
    fun switchPlayMode() {
        playMode = when (playMode) {
            PLAY_MODE_REPEAT_ALL -> PLAY_MODE_REPEAT_ONE
            PLAY_MODE_REPEAT_ONE -> PLAY_MODE_SHUFFLE
            PLAY_MODE_SHUFFLE -> PLAY_MODE_REPEAT_ALL
            else -> PLAY_MODE_REPEAT_ALL
        }
        savePlayModeToPreferences(playMode)

        AudioPlayServiceManager.playModeInfo.postValue(playMode)
    }

    /**
     * Stores any value unchecked and does not post to playModeInfo.
     */
    fun setPlayMode(mode: Int) {
        playMode = mode
        savePlayModeToPreferences(mode)
        if (mode == PLAY_MODE_SHUFFLE) {
            randomPlayHistory.clear()
        }
    }

    fun getPlayMode(): Int = playMode

    private fun loadPlayModeFromPreferences() {
        // Falls back to REPEAT_ALL when nothing is stored.
        playMode = SPUtils.getIntSp("audioPlayMode", PLAY_MODE_REPEAT_ALL)
    }

    private fun savePlayModeToPreferences(mode: Int) {
        SPUtils.putIntSp("audioPlayMode", mode)
    }

    /**
     * Like stopPlayback but keeps the service alive: it pauses instead of stopping, skips
     * onPlaybackStopped and does not call stopSelf. restoreForegroundService brings back only the
     * notification, not playback.
     */
    fun stopForegroundService() {
        addPlayDurationAndReport()

        ExoServicePlayerManager.pause()
        ExoBgmServicePlayerManager.pause()
        stopAutoCatchupAndResetSpeed()
        isPlaying = false
        lastRecordTime = 0L
        wasPausedByFocusLoss = false

        updatePlaybackState()
        abandonAudioFocus()

        stopForeground(true)
    }

    fun restoreForegroundService() {
        // Only with a playlist, so no fallback-only notification is shown.
        if (currentMusicList.isNotEmpty()) {
            startForeground(NOTIFICATION_ID, createNotification())
        }
    }

    fun isPausedState(): Boolean = ExoServicePlayerManager.isPausedState()

    /**
     * Picks a random index that avoids recently played ones; a single-track list just replays that
     * track.
     */
    private fun playRandomNext() {
        if (currentMusicList.isEmpty()) return

        if (currentMusicList.size == 1) {
            playCurrentMusic()
            return
        }

        if (!randomPlayHistory.contains(currentPosition)) {
            randomPlayHistory.add(currentPosition)
        }

        // The cap is half the list size, at least 3: 10 tracks give 5, and 4 tracks give 3.
        val maxHistorySize = (currentMusicList.size * 0.5).toInt().coerceAtLeast(3)
        while (randomPlayHistory.size > maxHistorySize) {
            randomPlayHistory.removeAt(0)
        }

        var nextPosition: Int
        var attempts = 0

        do {
            // Draws again while the index is in the history, for at most 2 × size draws; 6 tracks
            // allow up to 12.
            nextPosition = Random.nextInt(currentMusicList.size)
            attempts++
        } while (randomPlayHistory.contains(nextPosition) && attempts < currentMusicList.size * 2)

        // Once the draw count reaches 2 × size, the history is cleared and the index comes from
        // one unrestricted draw, which may be the current track.
        if (attempts >= currentMusicList.size * 2) {
            randomPlayHistory.clear()
            nextPosition = Random.nextInt(currentMusicList.size)
        }

        currentPosition = nextPosition
        playCurrentMusic()
    }

    /**
     * Steps back through the history. For example, history [2, 7, 4] with current 4 drops 4, pops
     * 7 and plays it, leaving [2]. An empty history falls back to playRandomNext; if removing the
     * current entry empties it, a random index is used.
     */
    private fun playRandomPrevious() {
        if (currentMusicList.isEmpty()) return

        if (randomPlayHistory.isEmpty()) {
            playRandomNext()
            return
        }

        val lastIndex = randomPlayHistory.indexOf(currentPosition)
        if (lastIndex != -1) {
            randomPlayHistory.removeAt(lastIndex)
        }

        currentPosition = if (randomPlayHistory.isNotEmpty()) {
            randomPlayHistory.removeAt(randomPlayHistory.size - 1)
        } else {
            Random.nextInt(currentMusicList.size)
        }

        playCurrentMusic()
    }

    /**
     * Credits the remaining time and marks completion before choosing what follows. Each follow-up
     * waits 300 ms and checks shouldContinuePlaying again when it fires. Any playMode outside the
     * three constants leads to no follow-up.
     */
    private fun onPlaybackCompleted() {
        addPlayDurationAndReport()
        HearingReportManager.onTrackCompleted()
        if (AudioPlayServiceManager.shouldPauseAfterCompletion()) {
            pausePlayback()
            return
        }

        when (playMode) {
            PLAY_MODE_REPEAT_ONE -> {
                Handler(Looper.getMainLooper()).postDelayed({
                    if (AudioPlayServiceManager.shouldContinuePlaying()) {
                        playCurrentMusic()
                    }
                }, 300)
            }

            PLAY_MODE_REPEAT_ALL -> {
                Handler(Looper.getMainLooper()).postDelayed({
                    if (AudioPlayServiceManager.shouldContinuePlaying()) {
                        playNext()
                    }
                }, 300)
            }

            PLAY_MODE_SHUFFLE -> {
                Handler(Looper.getMainLooper()).postDelayed({
                    if (AudioPlayServiceManager.shouldContinuePlaying()) {
                        playRandomNext()
                    }
                }, 300)
            }
        }
    }

    private fun addPlayDurationAndReport() {
        if (lastRecordTime > 0 && isPlaying) {
            // This local shadows the currentTime field and holds wall-clock milliseconds.
            val currentTime = System.currentTimeMillis()
            // Whole seconds only: an elapsed 2,700 ms credits 2, and lastRecordTime still moves to
            // now.
            val playDuration = (currentTime - lastRecordTime) / 1000

            if (playDuration > 0) {
                HearingReportManager.addDuration(playDuration)
            }
            lastRecordTime = currentTime
        }
    }

    /**
     * Returns whether focus was granted, though the callers here ignore the result. Before API 26
     * the listener-based overload is used.
     */
    private fun requestAudioFocus(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioFocusRequest?.let { request ->
                audioManager?.requestAudioFocus(request) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
            } ?: false
        } else {
            audioManager?.requestAudioFocus(
                audioFocusChangeListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
            ) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
        }
    }

    private fun abandonAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioFocusRequest?.let { request ->
                audioManager?.abandonAudioFocusRequest(request)
            }
        } else {
            audioManager?.abandonAudioFocus(audioFocusChangeListener)
        }
    }

    private fun updatePlaybackState() {
        val stateCompat = if (isPlaying) {
            PlaybackStateCompat.STATE_PLAYING
        } else {
            PlaybackStateCompat.STATE_PAUSED
        }

        // Position comes from currentTime in whole seconds and the rate is always 1.0, whatever
        // baseSpeed is. The action set tells controllers which buttons to show.
        mediaSession?.setPlaybackState(
            PlaybackStateCompat.Builder()
                .setState(
                    stateCompat,
                    currentTime.toLong() * 1000,
                    1.0f
                )
                .setActions(
                    PlaybackStateCompat.ACTION_PLAY or
                            PlaybackStateCompat.ACTION_PAUSE or
                            PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
                            PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or
                            PlaybackStateCompat.ACTION_STOP or
                            PlaybackStateCompat.ACTION_SEEK_TO
                )
                .build()
        )

        _playbackState.postValue(PlaybackState(isPlaying, currentPosition))
    }

    /**
     * The duration is the bean's seconds times 1000, not the player's reported duration.
     */
    private fun updateMediaSessionMetadata(music: ChapterDetailBean) {
        val metadata = MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, music.title)
            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, music.unitName)
            .putLong(
                MediaMetadataCompat.METADATA_KEY_DURATION,
                music.audioDuration.toLong() * 1000
            )
            .build()

        mediaSession?.setMetadata(metadata)
    }

    /**
     * Rebuilt on every update; with an empty list it shows fallback title text and empty content
     * text.
     */
    private fun createNotification(): Notification {
        val currentSong =
            if (currentMusicList.isNotEmpty()) currentMusicList[currentPosition] else null

        // CLEAR_TOP with SINGLE_TOP brings an existing instance of the activity forward instead of
        // stacking a new one.
        val intent = Intent(this, ChapterListActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        val pendingIntent = PendingIntent.getActivity(
            this, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Only the icon and label depend on isPlaying; both variants send ACTION_PLAY_PAUSE, and
        // togglePlayPause decides at click time.
        val playPauseAction = if (isPlaying) {
            NotificationCompat.Action(
                android.R.drawable.ic_media_pause,
                "暂停",
                createPendingIntent(ACTION_PLAY_PAUSE)
            )
        } else {
            NotificationCompat.Action(
                android.R.drawable.ic_media_play,
                "播放",
                createPendingIntent(ACTION_PLAY_PAUSE)
            )
        }

        // The compact-view indices 0, 1 and 2 refer to the actions in the order they are added:
        // previous, play/pause, next.
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.mipmap.app_logo)
            .setContentTitle(currentSong?.title ?: "音乐播放")
            .setContentText(currentSong?.unitName ?: "")
            .setContentIntent(pendingIntent)
            .addAction(
                NotificationCompat.Action(
                    android.R.drawable.ic_media_previous,
                    "上一首",
                    createPendingIntent(ACTION_PREVIOUS)
                )
            )
            .addAction(playPauseAction)
            .addAction(
                NotificationCompat.Action(
                    android.R.drawable.ic_media_next,
                    "下一首",
                    createPendingIntent(ACTION_NEXT)
                )
            )
            .setStyle(
                androidx.media.app.NotificationCompat.MediaStyle()
                    .setShowActionsInCompactView(0, 1, 2)
                    .setMediaSession(mediaSession?.sessionToken)
            )
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setOnlyAlertOnce(true)
            .build()
    }

    /**
     * Each action gets its own request code from its hash, so the three buttons keep separate
     * PendingIntents.
     */
    private fun createPendingIntent(action: String): PendingIntent {
        val intent = Intent(this, AudioPlayService::class.java).apply {
            this.action = action
        }
        return PendingIntent.getService(
            this, action.hashCode(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    private fun updateNotification() {
        // Reposting under the same id updates the foreground notification in place.
        getSystemService(NotificationManager::class.java).notify(NOTIFICATION_ID, createNotification())
    }

    /**
     * Persists the id so getLastPlayingPosition can find the item later.
     */
    private fun saveCurrentPlayingSong(musicId: Int) {
        try {
            SPUtils.putIntSp("currentPlayingSongId", musicId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns 0 when nothing is saved or reading fails, -1 when the saved id is not in playList,
     * and otherwise its index, so callers must treat -1 differently from 0.
     */
    fun getLastPlayingPosition(playList: List<ChapterDetailBean>): Int {
        return try {
            val lastPlayingSongId = SPUtils.getIntSp("currentPlayingSongId", -1)
            if (lastPlayingSongId == -1) return 0

            val position = playList.indexOfFirst { it.id == lastPlayingSongId }
            if (position >= 0) position else -1
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Polling stops first, so the runnable no longer queries the players while they are
        // stopped and released.
        stopProgressUpdater()
        ExoServicePlayerManager.stop()
        ExoServicePlayerManager.releasePlayer()

        ExoBgmServicePlayerManager.stop()
        ExoBgmServicePlayerManager.releasePlayer()
        stopAutoCatchupAndResetSpeed()

        abandonAudioFocus()
        mediaSession?.release()
    }

    // Speeds up whichever track lags behind once the drift exceeds the threshold,
    // and returns both to the base speed once they are back in sync.
    private fun applyAutoSpeedSync(
        voicePosMs: Long,
        bgmPosMs: Long,
        mainIsPlaying: Boolean,
        bgmIsPlaying: Boolean
    ) {
        // Runs only while both players are playing.
        if (!mainIsPlaying || !bgmIsPlaying) return

        // A positive difference means the voice track is ahead of the BGM track.
        val diffMs = voicePosMs - bgmPosMs
        val absDiff = kotlin.math.abs(diffMs)

        // Below 100 ms the tracks count as aligned, and any active catch-up ends.
        if (absDiff < resyncHysteresisMs) {
            if (isAutoCatchupActive) {
                applySpeedToPlayers(baseSpeed, baseSpeed)
                isAutoCatchupActive = false
            }
            return
        }

        // For example, voice at 10,500 ms and BGM at 10,000 ms give a difference of 500. The BGM
        // then runs at baseSpeed × 1.1 on every tick until the gap drops below 100 ms.
        if (absDiff >= desyncThresholdMs) {
            isAutoCatchupActive = true

            if (diffMs > 0) {
                applySpeedToPlayers(baseSpeed, baseSpeed * catchupSpeed)
            } else {
                applySpeedToPlayers(baseSpeed * catchupSpeed, baseSpeed)
            }
        }
    }

    /**
     * Sets the parameters directly on both players. It runs on pause, resume and stop, so no
     * catch-up carries over across those transitions.
     */
    private fun stopAutoCatchupAndResetSpeed() {
        isAutoCatchupActive = false
        val normalParams = PlaybackParameters(baseSpeed)
        ExoServicePlayerManager.setPlaybackParameters(normalParams)
        ExoBgmServicePlayerManager.setPlaybackParameters(normalParams)
    }

    /**
     * Called on every tick that is out of sync or finishing catch-up.
     */
    private fun applySpeedToPlayers(voiceSpeed: Float, bgmSpeed: Float) {
        ExoServicePlayerManager.updateSpeedIfNeeded(voiceSpeed)
        ExoBgmServicePlayerManager.updateSpeedIfNeeded(bgmSpeed)
    }

    /**
     * While catch-up is active the players are left alone; later sync ticks apply speeds based on
     * the new value once the gap is below 100 ms or again at least 400 ms.
     */
    fun setPlaybackSpeed(speed: Float) {
        baseSpeed = speed
        if (!isAutoCatchupActive) {
            val params = PlaybackParameters(baseSpeed)
            ExoServicePlayerManager.setPlaybackParameters(params)
            ExoBgmServicePlayerManager.setPlaybackParameters(params)
        }
    }

}
