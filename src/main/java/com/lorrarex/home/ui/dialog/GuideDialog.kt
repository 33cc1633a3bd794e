/*
 * Plays a guide video from videoUri in a centered dialog through an ExoPlayer bound to a
 * PlayerView, built in init and started in show. A delayed runnable reveals the close button
 * later, and the dialog closes on that button or when playback ends. Every close goes through
 * dismiss, which cancels the timer, releases the player and calls onDismiss.
 */
package com.lorrarex.home.ui.dialog

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.widget.ImageView
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.lorrarex.common.utils.singleClick
import com.lorrarex.common.utils.visible
import com.lorrarex.home.R

/**
 * 引导弹窗
 * @property videoUri String
 * @property onDismiss Function0<Unit>
 */
class GuideDialog(context: Context, private val videoUri: String, private var onDismiss: () -> Unit) :
    BaseCenterDialog(context) {
    private lateinit var videoView: PlayerView
    private lateinit var exoPlayer: SimpleExoPlayer
    private lateinit var btnCancel: ImageView
    private val handler = Handler()
    /**
     * Posted in initPlayer with a 5000 ms delay and removed in dismiss, so it does not fire after
     * the dialog closes.
     */
    private val showCancelRunnable = Runnable { btnCancel.visible() }

    override fun init() {
        videoView = findViewById(R.id.videoView)
        btnCancel = findViewById(R.id.btnCancel)
        btnCancel.singleClick { dismiss() }
        initPlayer()
    }

    private fun initPlayer() {
        exoPlayer = SimpleExoPlayer.Builder(context).build()
        videoView.apply {
            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
            setFastForwardIncrementMs(5000)
            setRewindIncrementMs(5000)
        }
        handler.postDelayed(showCancelRunnable, 5000)
        videoView.player = exoPlayer
        exoPlayer.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // Only the ended state closes the dialog; any other state leaves it open.
                if (playbackState == Player.STATE_ENDED) {
                    dismiss()
                }
            }
        })
    }

    override fun layoutId(): Int {
        return R.layout.dialog_guide
    }

    override fun show() {
        // Keeps a repeated show call from preparing the player a second time.
        if (!isShowing) {
            super.show()
            playVideo(videoUri)
        }
    }

    private fun playVideo(videoUrl: String) {
        // With an empty URI the player stays unprepared, so the dialog stays open with nothing
        // playing until closed.
        if (videoUrl.isEmpty()) return
        val dataSourceFactory = DefaultDataSourceFactory(
            context,
            Util.getUserAgent(
                context,
                "SQMath"
            )
        )
        val videoSource =
            ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(Uri.parse(videoUrl))
        exoPlayer.prepare(videoSource)
        exoPlayer.playWhenReady = true
        videoView.hideController()
    }

    override fun dismiss() {
        // Stops a second call, such as the ended event after a button tap, from releasing the
        // player or calling onDismiss again.
        if (!isShowing) return
        try {
            handler.removeCallbacks(showCancelRunnable)
            exoPlayer.playWhenReady = false
            exoPlayer.release()
            // onDismiss runs before the window closes; if any step throws, the exception is only
            // printed and the dialog may remain on screen.
            onDismiss.invoke()
            super.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
