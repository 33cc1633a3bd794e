/*
 * Shows a bottom dialog for one WordInfo with its annotation text, a horizontal list pairing each
 * character of the word with its pinyin, and buttons that stream the word or annotation audio.
 * Opening the dialog plays the word audio and then the annotation audio once the first clip ends.
 * Only one player exists at a time, because every playback replaces the previous one, and
 * dismissing the dialog releases it before calling onDismiss.
 */
package com.lorrarex.home.ui.dialog

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.drake.brv.BindingAdapter
import com.drake.brv.utils.linear
import com.drake.brv.utils.setup
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.lorrarex.common.utils.singleClick
import com.lorrarex.home.R
import com.lorrarex.home.bean.WordCharacter
import com.lorrarex.home.bean.WordInfo
import com.lorrarex.home.databinding.DialogPhraseBinding
import com.lorrarex.home.databinding.ItemAnnotationWordBinding

class PhraseDialog(var mContext: Context, val wordInfo: WordInfo?, var onDismiss: (() -> Unit)? = null) : BaseBottomDialog(mContext) {
    lateinit var binding: DialogPhraseBinding
    override fun layoutId(): Int {
        return R.layout.dialog_phrase
    }

    /**
     * Holds at most one live player; playOnline replaces it and releasePlayer sets it back to
     * null.
     */
    private var exoPlayer: SimpleExoPlayer? = null


    /**
     * Set by initWordRV; loadRVData reaches it through a safe call, so its data would be silently
     * dropped if it ran first.
     */
    private var setup: BindingAdapter? = null

    override fun init() {
        binding = DialogPhraseBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.ivClose.singleClick {
            dismiss()
        }
        initView()
        initWordRV()
        loadRVData()
    }


    private fun initView() {
        binding.tvDesc.text = wordInfo?.annotation ?: ""
        binding.ivDescPlay.singleClick {
            playOnline(wordInfo?.annotationAudio)  {  }
        }
        binding.ivWordPlay.singleClick {
            playOnline(wordInfo?.wordAudio) {  }
        }
    }

    override fun show() {
        super.show()
        // If the word URL is null or empty, nothing is prepared and the end callback never fires,
        // so the annotation audio does not play from here.
        playOnline(wordInfo?.wordAudio) {
            playOnline(wordInfo?.annotationAudio)  {  }
        }
    }

    private fun loadRVData() {
        wordInfo?.run {
            val chars: CharArray = word.toCharArray()
            // Example: pinyin "ni  hao" split on single spaces gives ["ni", "", "hao"], and
            // removing the blank entry leaves 2 syllables for a 2-character word.
            val pinyins = pinyin.split(" ").filter { it.isNotBlank() }
            // 字数与拼音数不一致时不展示
            if (chars.size != pinyins.size) return
            // Each character is paired with the syllable at the same index, which the size check
            // above keeps in range.
            setup?.models = chars.mapIndexed { index, c -> WordCharacter(c.toString(), pinyins[index]) }
        }
    }

    private fun initWordRV() {
        setup = binding.recyclerView.linear(RecyclerView.HORIZONTAL).setup {
            addType<WordCharacter>(R.layout.item_annotation_word)
            onBind {
                val binding = getBinding<ItemAnnotationWordBinding>()
                val item = getModel<WordCharacter>()
                binding.tvWord.text = item.character
                binding.tvPinyin.text = item.pinyin

            }
        }
    }

    /**
     * Builds the player and attaches its listener even when the URL is empty, but in that case
     * returns before preparing, so onPlayEnd is never called.
     */
    fun playOnline(url: String?, onPlayEnd : () -> Unit) {
        // Releasing first stops any clip in progress, including the chained playback started in
        // show, whose end callback belonged to the old player.
        releasePlayer()
        //创建播放器
        exoPlayer = SimpleExoPlayer.Builder(mContext).build()

        //监听
        exoPlayer?.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                if (playbackState == Player.STATE_ENDED) onPlayEnd()
            }
            override fun onPlayerError(error: ExoPlaybackException) {
                super.onPlayerError(error)
                Toast.makeText(context, "播放出错：${error.message}", Toast.LENGTH_SHORT).show()
            }
        })

        //给播放器装载数据
        val dataSourceFactory = DefaultDataSourceFactory(
            context,
            Util.getUserAgent(context, "lorrarex")
        )

        // 在线链接 网络资源
        if (url.isNullOrEmpty()) return
        val uri = Uri.parse(url)
        // 根据资源 创建多媒体
        val mediaSource: MediaSource =
            ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri)

        // 装载多媒体数据，准备播放
        exoPlayer?.prepare(mediaSource)

        //修改播放器状态为播放状态
        exoPlayer?.playWhenReady = true
    }

    fun releasePlayer() {
        exoPlayer?.release()
        exoPlayer = null
    }

    override fun dismiss() {
        // Releasing here stops audio before the caller's onDismiss runs and before the dialog
        // closes.
        releasePlayer()
        onDismiss?.invoke()
        super.dismiss()
    }

}
