/*
 * Shows the chapter play list from ChapterListActivity.playList in a bottom sheet. It lets the
 * user jump to a track or cycle the play mode. Each row shows the chapter's cover, title and
 * formatted duration. Tapping a row sends its position to AudioPlayServiceManager.playMusicSmart
 * and closes the sheet. The mode button reads the manager's current mode and icon when the sheet
 * opens, and again after each switchPlayMode call.
 */
package com.lorrarex.home.ui.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drake.brv.utils.linear
import com.drake.brv.utils.setup
import com.lorrarex.common.imageloader.loadCorner
import com.lorrarex.common.utils.singleClick
import com.lorrarex.home.R
import com.lorrarex.home.bean.ChapterDetailBean
import com.lorrarex.home.databinding.ItemPlaylistSongBinding
import com.lorrarex.home.ui.activity.ChapterListActivity
import com.lorrarex.home.ui.service.AudioPlayService
import com.lorrarex.home.ui.service.AudioPlayServiceManager
import com.lorrarex.home.utils.CommonUtils

class PlaylistDialog(
    mContext: Context,
) : BaseBottomDialog(mContext) {

    override fun layoutId(): Int {
        return R.layout.dialog_playlist
    }

    override fun init() {
        findViewById<RecyclerView>(R.id.rvPlaylist).linear().setup {
            addType<ChapterDetailBean>(R.layout.item_playlist_song)
            onBind {
                val binding = getBinding<ItemPlaylistSongBinding>()
                val item = getModel<ChapterDetailBean>()
                binding.ivCover.loadCorner(item.cover, 4)
                binding.tvTitle.text = item.title
                binding.tvTime.text = CommonUtils.formatPlayTime(item.audioDuration)

                itemView.singleClick {
                    // The row's layout position is passed as the index, so it matches the item's
                    // place in playList only while that list is unchanged during display.
                    AudioPlayServiceManager.playMusicSmart(this.layoutPosition)
                    dismiss()
                }
            }
        }.models = ChapterListActivity.playList

        findViewById<View>(R.id.tvClose).singleClick {
            dismiss()
        }

        // 播放模式按钮
        val tvPlayMode = findViewById<TextView>(R.id.tvPlayMode)
        // Called once before any click, so the button shows the mode already active when the sheet
        // opens.
        updatePlayModeDisplay(tvPlayMode)
        tvPlayMode.singleClick {
            // 切换播放模式
            AudioPlayServiceManager.switchPlayMode()
            // 更新显示
            updatePlayModeDisplay(tvPlayMode)
        }
    }


    /**
     * 更新播放模式显示
     */
    private fun updatePlayModeDisplay(textView: TextView) {
        CommonUtils.setLeftDrawable(
            textView, AudioPlayServiceManager.getPlayModeIcon()
        )
        textView.text = getPlayModeText(AudioPlayServiceManager.getPlayMode())
    }

    /**
     * 获取播放模式文本
     */
    private fun getPlayModeText(playMode: Int): String {
        // Any value other than repeat-one or shuffle, including unknown modes, falls back to the
        // sequential-play label.
        return when (playMode) {
            AudioPlayService.PLAY_MODE_REPEAT_ONE -> "循环播放"
            AudioPlayService.PLAY_MODE_SHUFFLE -> "随机播放"
            else -> "顺序播放"
        }
    }

}
