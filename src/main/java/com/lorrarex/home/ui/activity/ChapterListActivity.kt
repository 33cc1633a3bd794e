/*
 * Shows a four-column grid of the chapters the user has listened to, together with a mini player
 * bar that drives the shared audio service through AudioPlayServiceManager. initData shows a
 * loading dialog, starts or binds the service, asks the view model for two lists, and wires up the
 * grid, the player buttons and the service's LiveData streams. onCreateObserver handles the two
 * results. The chapter list fills the grid, or opens a dialog when it is empty. The play list is
 * stored in the companion and handed to the service after a delay. The service is bound in
 * initData and unbound in onDestroy.
 */
package com.lorrarex.home.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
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
import com.lorrarex.home.bean.ChapterListBean
import com.lorrarex.home.databinding.ActivityHistoryListBinding
import com.lorrarex.home.databinding.ItemHistoryListBinding
import com.lorrarex.home.ui.dialog.CommonDialog
import com.lorrarex.home.ui.dialog.PlaylistDialog
import com.lorrarex.home.ui.service.AudioPlayService
import com.lorrarex.home.ui.service.AudioPlayServiceManager
import com.lorrarex.home.ui.viewmodel.HomeViewModel
import com.lorrarex.home.utils.CommonUtils
import com.lorrarex.home.utils.isPad

class ChapterListActivity : ZKBaseActivity<ActivityHistoryListBinding, HomeViewModel>() {

    companion object {
        // 使用伴生对象保存静态变量
        var playList: List<ChapterDetailBean> = emptyList()
    }

    override fun initContentView(savedInstanceState: Bundle?): Int = R.layout.activity_history_list

    override fun initVariableId(): Int = BR.viewModel

    override fun initData() {
        showDialog()

        //检查并启动服务，绑定一下
        if (!AudioPlayServiceManager.isServiceStarted) {
            AudioPlayServiceManager.startAndBindService(this)
        } else if (!AudioPlayServiceManager.isServiceBound) {
            AudioPlayServiceManager.startAndBindService(this)
        }

        binding.ivBack.singleClick {
            finish()
        }

        // The two requests run independently; their results arrive through the observers set up in
        // onCreateObserver.
        viewModel.getHearLevelList()  //获取已听列表关卡列表
        viewModel.getPlayList()  //查全部，用来做音乐播放列表


        // Each ChapterListBean in the models gets the item layout, and setRv fills it every time a
        // holder is bound.
        binding.mRv.grid(4).setup {
            addType<ChapterListBean>(R.layout.item_history_list)
            onBind {
                setRv(this)
            }
        }



        initPlayControls()
        // 订阅播放状态变化
        observePlaybackState()


        // When opened with isDetail set to true, the detail screen is opened on top right away and
        // this activity stays underneath it.
        if (this@ChapterListActivity.intent.getBooleanExtra("isDetail", false)) {
            startActivity(
                Intent(
                    mActivity,
                    ListenDetailActivity::class.java
                ).putExtra("isDetail", true)
            )
        }

    }




    /**
     * The local binding shadows the activity's binding, so tvTitle here is the item's own title.
     * The corner radius is 12 on a pad and 8 otherwise. The click listener is set again on each
     * bind, so a recycled holder opens the chapter of the model it now shows.
     */
    fun setRv(holder: BindingAdapter.BindingViewHolder){
        val binding = holder.getBinding<ItemHistoryListBinding>()
        val model = holder.getModel<ChapterListBean>()
        loadCorner(binding.ivImg, model.cover, if (isPad()) 12 else 8)
        binding.tvTitle.text = model.levelName

        binding.clItem.singleClick {
            startActivity(
                Intent(
                    mActivity,
                    ChapterDetailActivity::class.java
                ).putExtra("levelId", model.levelId)
            )
        }
    }

    override fun onCreateObserver() {
        observeState(this@ChapterListActivity,viewModel.chapterListResponseData){
            onSuccess {
                // Both dialog buttons finish this activity, and the right one opens
                // ReadHistoryActivity first. The early return skips setting the grid models and
                // skips dismissDialog.
                if(it.isEmpty()){
                    CommonDialog(
                        mActivity,
                        "你还暂未阅读故事，请先前往阅读哦~",
                        "确定退出", "立即前往", false,
                        leftClick = {
                            finish()
                        },
                        rightClick = {
                            startActivity(
                                Intent(
                                    mActivity,
                                    ReadHistoryActivity::class.java
                                )
                            )
                            finish()
                        }
                    ).show()
                    return@onSuccess
                }
                binding.mRv.models = it
                dismissDialog()
            }
        }

        observeState(this@ChapterListActivity,viewModel.playListData){
            onSuccess {
                // Stored at once, so the playlist button works before the delayed hand-off to the
                // service below.
                playList = it
                // 使用 Handler 延迟更新 playlist
                Handler(Looper.getMainLooper()).postDelayed({
                    // The 500 ms runnable can fire after the activity has closed, so the service
                    // is only touched while this activity is still alive.
                    if (!mActivity.isDestroyed && !mActivity.isFinishing) {
                        // Reads the companion value when the runnable runs, so the latest loaded
                        // list is used even if another result arrived during the 500 ms delay.
                        // An empty service playlist is set up from the last playing position.
                        // Otherwise only the list is swapped so the current track and play state
                        // carry on.
                        if (AudioPlayServiceManager.isPlaylistEmpty()) {
                            val currentTrackIndex = AudioPlayServiceManager.getLastPlayingPosition(playList)
                            AudioPlayServiceManager.setupPlaylist(playList, currentTrackIndex, false)
                        } else {
                            // 只更新类表，保持播放状态
                            AudioPlayServiceManager.updatePlaylistOnly(playList)
                        }
                        // The mode icon is refreshed after the playlist changes, because the icon
                        // comes from the manager's current mode.
                        updatePlayModeIcon()  //更新列表模式
                    }
                }, 500)
            }
        }
    }


    // 播放控制
    private fun initPlayControls() {
        // 播放/暂停
        binding.ivPlay.singleClick {
            // Toggles according to the state the manager reports at the moment of the click.
            if (AudioPlayServiceManager.isPlaying()) {
                AudioPlayServiceManager.pause()
            } else {
                AudioPlayServiceManager.play()
            }
        }

        // 上一曲
        binding.ivPrevious.singleClick {
            AudioPlayServiceManager.playPrevious()
        }

        // 下一曲
        binding.ivNext.singleClick {
            AudioPlayServiceManager.playNext()
        }

        // 切换播放模式
        binding.ivShuffle.singleClick {
            AudioPlayServiceManager.switchPlayMode()
        }

        // 显示播放列表对话框
        binding.ivPlayList.singleClick {
            // Does nothing until a play list has loaded and holds at least one item.
            if (playList.isEmpty()) return@singleClick
            PlaylistDialog(mActivity).show()
        }

        // 点击封面
        binding.ivCover.singleClick {
            startActivity(Intent(mActivity, ListenDetailActivity::class.java))
        }

        binding.ivPlayAll.singleClick {
            // Play all always starts from the first track, index 0.
            AudioPlayServiceManager.playMusic(0)
        }

        // 进度条拖动
        CommonUtils.setOnStopTrackingListener(binding.playProgress) { seekBar, position ->
            AudioPlayServiceManager.seekTo(position)
        }
    }

    /**
     * Each observer is tied to this activity's lifecycle. The play mode value itself is not used;
     * the icon is read from the manager again instead.
     */
    private fun observePlaybackState() {
        // 监听播放状态变化
        AudioPlayServiceManager.playbackState.observe(this) { state ->
            updatePlayButton(state.isPlaying)
        }

        // 监听当前音乐变化
        AudioPlayServiceManager.currentMusicInfo.observe(this) { music ->
            updateMusicInfo(music)
        }

        // 监听播放进度变化
        AudioPlayServiceManager.playProgress.observe(this) { progress ->
            updateProgress(progress)
        }

        // 监听播放模式变化
        AudioPlayServiceManager.playModeInfo.observe(this) { mode ->
            updatePlayModeIcon()
        }
    }

    private fun updatePlayButton(isPlaying: Boolean) {
        binding.ivPlay.setImageResource(
            if (isPlaying) R.drawable.icon_play_playing else R.drawable.icon_play_pause
        )
    }

    private fun updateMusicInfo(music: ChapterDetailBean?) {
        // A null track leaves the cover and the title as they were.
        music?.let {
            loadCorner(binding.ivCover, it.cover, 8)
            binding.tvTitle.text = it.title
        }
    }

    private fun updateProgress(progress: AudioPlayService.PlayProgress?) {
        progress?.let {
            // While the user is holding the bar, service updates do not move its thumb, but the
            // time text below still changes.
            if (!binding.playProgress.isPressed) {
                binding.playProgress.max = it.duration
                binding.playProgress.progress = it.currentTime
            }

            val currentTime = CommonUtils.formatPlayTime(it.currentTime)
            val totalTime = CommonUtils.formatPlayTime(it.duration)
            binding.playPoemTime.text = "$currentTime/$totalTime"
        }
    }

    // 播放模式状态
     fun updatePlayModeIcon() {
        // The manager picks the drawable for the current play mode.
        binding.ivShuffle.setImageResource(AudioPlayServiceManager.getPlayModeIcon())
    }

    // 解绑服务
    override fun onDestroy() {
        super.onDestroy()
        // This pairs with startAndBindService in initData.
        AudioPlayServiceManager.unbindService(this)
    }
}
