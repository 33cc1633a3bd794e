/*
 * Shows a player screen for the current chapter and drives all playback through
 * AudioPlayServiceManager. initData makes sure the audio service is started and bound, wires the
 * buttons, subscribes to the manager's playback state, chapter info, progress and play-mode
 * LiveData, and reads the stored skip-intro flag. When opened with the isDetail extra, it resumes
 * or starts playback one second later. The skip-intro setting is kept in SPUtils under "skipFront"
 * as 1 or 0. The service is unbound in onDestroy.
 */
package com.lorrarex.home.ui.activity

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.lorrarex.common.base.activity.ZKBaseActivity
import com.lorrarex.common.imageloader.loadCorner
import com.lorrarex.common.utils.SPUtils
import com.lorrarex.common.utils.gone
import com.lorrarex.common.utils.singleClick
import com.lorrarex.common.utils.visible
import com.lorrarex.home.BR
import com.lorrarex.home.R
import com.lorrarex.home.bean.ChapterDetailBean
import com.lorrarex.home.databinding.ActivityListenDetailBinding
import com.lorrarex.home.ui.dialog.PlaylistDialog
import com.lorrarex.home.ui.dialog.ShutdownDialog
import com.lorrarex.home.ui.service.AudioPlayService
import com.lorrarex.home.ui.service.AudioPlayServiceManager
import com.lorrarex.home.ui.viewmodel.HomeViewModel
import com.lorrarex.home.ui.widget.VoicePopup
import com.lorrarex.home.utils.CommonUtils

class ListenDetailActivity : ZKBaseActivity<ActivityListenDetailBinding, HomeViewModel>() {

    companion object{
        /**
         * Set to 1 whenever the user switches to the article text. It lives in the companion
         * object, so it outlasts this screen, and nothing here resets it to 0.
         */
        var isClickArticle = 0
    }

    /**
     * Starts false, so the first tap on ivAll calls showImageContent and then flips this to true.
     */
    private var isShowingImage = false

    override fun initContentView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_listen_detail
    }

    override fun initVariableId(): Int {
        return BR.viewModel
    }

    override fun initData() {
        // Both branches make the same call, so the service is started and bound unless it is
        // already both started and bound.
        if (!AudioPlayServiceManager.isServiceStarted){
            AudioPlayServiceManager.startAndBindService(this)
        }else if(!AudioPlayServiceManager.isServiceBound){
            AudioPlayServiceManager.startAndBindService(this)
        }
        // Observers are registered before setupDetail, so any state change caused by its delayed
        // playback call reaches the UI.
        setupClickListeners()
        initPlayControls()
        observePlaybackState()
        setupDetail()
        updateStatus()
    }

    private fun updateStatus() {
        // Only a stored value of exactly 1 selects the button. The default 0 or any other value
        // leaves it unselected.
        binding.ivSkip.isSelected = SPUtils.getIntSp("skipFront", 0) == 1
    }

    private fun setupDetail() {
      if (intent.getBooleanExtra("isDetail",false)){
          // Runs 1000 ms later. The destroyed/finishing check stops the callback from acting on a
          // screen that has already closed.
          Handler(Looper.getMainLooper()).postDelayed({
              if (!mActivity.isDestroyed && !mActivity.isFinishing) {
                  // With no chapters in the shared play list there is nothing to play, so the
                  // screen closes.
                  if (ChapterListActivity.playList.isEmpty()) {
                      finish()
                      return@postDelayed
                  }
                  when {
                      AudioPlayServiceManager.isPausedState() -> {
                          AudioPlayServiceManager.play()
                      }
                      !AudioPlayServiceManager.isPlaying() -> {
                          val lastPlayingPosition = AudioPlayServiceManager.getLastPlayingPosition(ChapterListActivity.playList)
                          AudioPlayServiceManager.playMusic(lastPlayingPosition)
                      }
                  }
              }
          },1000)
      }
    }

    private fun setupClickListeners() {
        binding.ivBack.singleClick {
            finish()
        }

        binding.ivPlayList.singleClick {
            PlaylistDialog(mActivity).show()
        }
        //切换模式
        binding.ivAll.singleClick{
            toggleContent()
        }

        binding.ivShutdown.singleClick {
            ShutdownDialog(mActivity).show()
        }
        //音量调节
        binding.ivBgmVolume.singleClick {
            VoicePopup(mContext).showPopupWindow(binding.ivBgmVolume)
        }
        //跳转前奏
        binding.ivSkip.singleClick {
            // Flips the stored flag between 1 and 0 and keeps the button's selected state in step
            // with it.
            if (SPUtils.getIntSp("skipFront", 0) == 1) {
                binding.ivSkip.isSelected = false
                SPUtils.putIntSp("skipFront", 0)
            } else {
                binding.ivSkip.isSelected = true
                SPUtils.putIntSp("skipFront", 1)
            }
        }
    }

    private fun toggleContent() {
        if (isShowingImage) {
            showTextContent()
        } else {
            showImageContent()
        }
        // Flipped after the switch, so the flag always names the view now shown.
        isShowingImage = !isShowingImage
    }

    private fun showTextContent() {
        // 标记已主动切换到文章
        isClickArticle = 1
        binding.scrollTextContent.visible()
        binding.ivStoryImage.gone()
    }

    private fun showImageContent() {
        binding.scrollTextContent.gone()
        binding.ivStoryImage.visible()
    }

    private fun initPlayControls() {
        binding.run {
            // 播放/暂停按钮
            ivPlay.singleClick {
                // A single button toggles between pause and play based on the manager's current
                // state.
                if (AudioPlayServiceManager.isPlaying()) {
                    AudioPlayServiceManager.pause()
                } else {
                    //继续播放
                    AudioPlayServiceManager.play()
                }
            }

            // 上一首按钮
            ivPrevious.singleClick {
                AudioPlayServiceManager.playPrevious()
            }

            // 下一首按钮
            ivNext.singleClick {
                AudioPlayServiceManager.playNext()
            }

            //切换播放模式
            ivShuffle.singleClick {
                AudioPlayServiceManager.switchPlayMode()
            }

            // 进度条拖动
            CommonUtils.setOnStopTrackingListener(playProgress) {
                _, progress ->
                AudioPlayServiceManager.seekTo(progress)
            }

            ivPlayList.singleClick {
                PlaylistDialog(mActivity).show()
            }
        }
    }

    private fun observePlaybackState() {
        //播放状态
        AudioPlayServiceManager.playbackState.observe(this) {
            updatePlayButton(it.isPlaying)
        }
        //当前播放歌曲信息
        AudioPlayServiceManager.currentMusicInfo.observe(this) {
            musicInfo -> updateMusicInfo(musicInfo)
        }
        //当前播放进度
        AudioPlayServiceManager.playProgress.observe(this) {
            progress -> updateProgress(progress)
        }
        //播放顺序改变
        AudioPlayServiceManager.playModeInfo.observe(this) { model ->
            updatePlayModeIcon()
        }
        // This sets the icon once straight away, so it is right even if playModeInfo has not
        // emitted a value yet.
        updatePlayModeIcon()
    }

    private fun updatePlayButton(isPlaying: Boolean) {
        binding.ivPlay.setImageResource(
            if (isPlaying) R.drawable.icon_play_playing else R.drawable.icon_play_pause
        )
    }

    private fun updateMusicInfo(music: ChapterDetailBean?) {
        // A null chapter is ignored, and the previous title, text and cover stay on screen.
        music?.let {
            binding.run {
                tvStoryContent.text = it.contentText
                tvTitle.text = it.title
                ivStoryImage.loadCorner(it.cover, 8)
            }
        }
    }

    private fun updateProgress(progress: AudioPlayService.PlayProgress?) {
        progress?.let {
            binding.run {
                // 更新进度条
                if (!playProgress.isPressed) {  // 避免用户拖动时重置进度条
                    // The max is reset from duration on every update, so a new chapter with a
                    // different length rescales the bar.
                    playProgress.max = it.duration
                    playProgress.progress = it.currentTime
                }
                // 更新时间显示
                val currentTime = CommonUtils.formatPlayTime(it.currentTime)
                val totalTime = CommonUtils.formatPlayTime(it.duration)
                tvCurrentTime.text = currentTime
                tvTotalTime.text = totalTime
            }
        }
    }

    private fun updatePlayModeIcon() {
        binding.ivShuffle.setImageResource(AudioPlayServiceManager.getPlayModeIcon())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the bind in initData. It runs on every destroy, including when setupDetail
        // finishes an empty play list.
        AudioPlayServiceManager.unbindService(this)
    }


}
