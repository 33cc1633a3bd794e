/*
 * Shows the articles of one level in a four-column grid and hosts a bottom audio controller driven
 * by AudioPlayServiceManager. initData makes sure the service is started and bound, wires the
 * controller buttons, requests the article list for the "levelId" extra and sets up the grid,
 * which onCreateObserver fills when the request succeeds. Playback state, current item, progress
 * and play mode are LiveData observed with this activity as lifecycle owner, and each one
 * refreshes one part of the bottom bar. Item taps and the playlist button rely on
 * ChapterListActivity.playList as the shared play queue, and the service binding made here is
 * released in onDestroy.
 */
package com.lorrarex.home.ui.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.core.text.buildSpannedString
import androidx.core.text.color
import com.drake.brv.BindingAdapter
import com.drake.brv.utils.grid
import com.drake.brv.utils.models
import com.drake.brv.utils.setup
import com.lorrarex.common.base.activity.ZKBaseActivity
import com.lorrarex.common.ext.observeState
import com.lorrarex.common.imageloader.loadCorner
import com.lorrarex.common.utils.singleClick
import com.lorrarex.home.BR
import com.lorrarex.home.R
import com.lorrarex.home.bean.ChapterDetailBean
import com.lorrarex.home.databinding.ActivityChapterDetailBinding
import com.lorrarex.home.databinding.ItemChapterDetailListBinding
import com.lorrarex.home.ui.dialog.PlaylistDialog
import com.lorrarex.home.ui.service.AudioPlayService
import com.lorrarex.home.ui.service.AudioPlayServiceManager
import com.lorrarex.home.ui.viewmodel.HomeViewModel
import com.lorrarex.home.utils.CommonUtils
import com.lorrarex.home.utils.isPad

/**
 *  文章详情
 */
class ChapterDetailActivity : ZKBaseActivity<ActivityChapterDetailBinding, HomeViewModel>() {
    override fun initContentView(savedInstanceState: Bundle?): Int = R.layout.activity_chapter_detail
    override fun initVariableId(): Int = BR.viewModel

    /**
     * Both branches call startAndBindService, so the only case that skips it is a service that is
     * already started and already bound.
     */
    override fun initData() {
        // 确保服务已启动（如果还未启动，则启动并绑定）
        if (!AudioPlayServiceManager.isServiceStarted) {
            // 服务未启动，启动并绑定服务
            AudioPlayServiceManager.startAndBindService(this@ChapterDetailActivity)
        } else if (!AudioPlayServiceManager.isServiceBound) {
            // 服务已启动但未绑定，绑定服务
            AudioPlayServiceManager.startAndBindService(this@ChapterDetailActivity)
        }
        binding.ivBack.singleClick {
            finish()
        }
        initBottomController()


        // A missing extra falls back to level 0.
        viewModel.getArticleListByLevel(intent.getIntExtra("levelId", 0))

        // Each cell is filled by the setRv extension below.
        binding.mRv.grid(4).setup {
            addType<ChapterDetailBean>(R.layout.item_chapter_detail_list)
            onBind {
                setRv()
            }
        }
    }

    override fun onCreateObserver() {
        observeState(viewModel.articleListByLevelData) {
            onSuccess {
                // Each successful result replaces the grid's whole model list.
                binding.mRv.models = it
            }
        }
    }
    /**
     * 初始化底部播放控制器
     */
    private fun initBottomController() {
        binding.apply {
            // 播放/暂停按钮
            ivPlay.singleClick {
                // The choice follows the manager's live playing state at click time, not the icon
                // currently shown.
                if (AudioPlayServiceManager.isPlaying()) {
                    AudioPlayServiceManager.pause()
                } else {
                    AudioPlayServiceManager.play()
                }
            }

            // 上一首
            ivPrevious.singleClick {
                AudioPlayServiceManager.playPrevious()
            }

            // 下一首
            ivNext.singleClick {
                AudioPlayServiceManager.playNext()
            }

            // 播放模式切换
            ivShuffle.singleClick {
                AudioPlayServiceManager.switchPlayMode()
            }

            // 播放列表
            ivPlayList.singleClick {
                // 播放列表为空时不弹出
                if (ChapterListActivity.playList.isEmpty()) {
                    // Without this guard the dialog would open on an empty queue.
                    return@singleClick
                }
                // 显示播放列表对话框
                PlaylistDialog(mActivity).show()
            }

            // 封面图，点击跳转到详情
            ivCover.singleClick {
                startActivity(Intent(mActivity, ListenDetailActivity::class.java))
            }

            // 从头开始
            ivPlayAll.singleClick {
                // Restarts from index 0 of the current play queue, whichever item is playing.
                AudioPlayServiceManager.playMusic(0)
            }

            // 进度条拖动
            CommonUtils.setOnStopTrackingListener(playProgress) { seekBar, currentPosition ->
                AudioPlayServiceManager.seekTo(currentPosition)
            }

            // 观察播放状态、章节信息和播放进度变化
            observePlaybackState()
        }
    }

    /**
     * 观察播放状态、章节信息和播放进度变化
     */
    private fun observePlaybackState() {
        // 观察播放状态
        AudioPlayServiceManager.playbackState.observe(this) { playbackState ->
            updatePlayButton(playbackState.isPlaying)
        }

        // 观察当前音频文件信息
        AudioPlayServiceManager.currentMusicInfo.observe(this) { bean ->
            updateChapterInfo(bean)
        }

        // 观察播放进度变化
        AudioPlayServiceManager.playProgress.observe(this) { playProgress ->
            updateProgress(playProgress)
        }

        // 观察播放模式变化
        AudioPlayServiceManager.playModeInfo.observe(this) { playModeInfo ->
            updatePlayModeIcon()
        }
    }

    /**
     * 更新播放按钮状态
     */
    private fun updatePlayButton(isPlaying: Boolean) {
        binding.ivPlay.setImageResource(
            if (isPlaying) R.drawable.icon_play_playing else R.drawable.icon_play_pause
        )
    }

    /**
     * 更新章节信息
     */
    private fun updateChapterInfo(chapter: ChapterDetailBean?) {
        binding.apply {
            chapter?.let {
                // A null chapter leaves the previous cover and title on screen.
                ivCover.loadCorner(it.cover, 8)
                tvTitle.text = it.title
            }
        }
    }

    /**
     * 更新播放进度
     */
    private fun updateProgress(progress: AudioPlayService.PlayProgress?) {
        binding.apply {
            progress?.let {
                // 更新进度条（如果不是在拖动状态）
                if (!playProgress.isPressed) {
                    // While the user holds the bar, progress updates are not applied, so the thumb
                    // is not pulled back mid-drag, but the time text below still updates.
                    playProgress.max = it.duration
                    playProgress.progress = it.currentTime
                }
                // 更新时间显示
                val currentTimeStr = CommonUtils.formatPlayTime(it.currentTime)
                val totalTimeStr = CommonUtils.formatPlayTime(it.duration)
                // Shows current and total time formatted by CommonUtils, joined by a slash.
                playPoemTime.text = "$currentTimeStr/$totalTimeStr"
            }
        }
    }

    /**
     * 更新播放模式图标
     */
    private fun updatePlayModeIcon() {
        // The icon is always taken from the manager, so the playModeInfo value passed to the
        // observer is not used here.
        binding.ivShuffle.setImageResource(AudioPlayServiceManager.getPlayModeIcon())
    }

    /**
     * The mode icon is re-read from the manager on every resume, in addition to the playModeInfo
     * observer.
     */
    override fun onResume() {
        super.onResume()
        // 同步播放模式图标
        updatePlayModeIcon()
    }

    override fun onDestroy() {
        // Pairs with the binding made in initData and runs on every destroy.
        super.onDestroy()
        // 解绑服务
        AudioPlayServiceManager.unbindService(this)
    }

    /**
     * Binds one grid cell from its ChapterDetailBean model.
     */
    private fun BindingAdapter.BindingViewHolder.setRv() {
        val binding = getBinding<ItemChapterDetailListBinding>()
        val model = getModel<ChapterDetailBean>()

        binding.apply {
            // Corner radius is 12 on tablets and 8 otherwise.
            ivImg.loadCorner(model.cover, if (isPad()) 12 else 8)
            tvTitle.text = model.title
            // With hearCount 5 the text reads 已听5次, and only the 5 is tinted.
            tvListenCount.text = buildSpannedString {
                append("已听")
                color(Color.parseColor("#FFC994")) {
                    append("${model.hearCount}")
                }
                append("次")
            }
            tvSource.text = "来源：" + model.unitName

            // 点击item打开详情
            clItem.singleClick {
                // 找到在playList中的位置
                val index = ChapterListActivity.playList.indexOfFirst { it.id == model.id }
                // indexOfFirst returns -1 when the id is absent, and then the tap neither plays
                // nor opens the detail screen.
                if (index >= 0) {
                    // 从该位置开始播放，然后启动详情页
                    AudioPlayServiceManager.playMusicSmart(index)
                    startActivity(Intent(mActivity, ListenDetailActivity::class.java))
                }
            }
        }
    }
}
