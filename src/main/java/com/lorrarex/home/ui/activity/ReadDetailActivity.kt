/*
 * Shows one article for reading while its narration and background music play, and records how far
 * the listener got. initData reads the article id and any saved record, wires the views, requests
 * the detail from HomeViewModel and binds ReadDetailService. Playback goes through that service
 * once it is connected, and through DualChannelPlayerManager when no service is present. The
 * loaded text is parsed into plain runs and 【】-annotated runs, then turned into one styled,
 * clickable Spannable shown as a single list item; tapping an annotated word fetches and shows its
 * explanation. A once-per-second runnable counts reading time and mirrors the player position onto
 * the seek bar, while progress callbacks write a throttled save record that a later launch
 * restores.
 */
package com.lorrarex.home.ui.activity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope

import coil.load

import com.drake.brv.BindingAdapter
import com.drake.brv.utils.linear
import com.drake.brv.utils.setup
import com.lorrarex.common.base.activity.ZKBaseActivity
import com.lorrarex.common.ext.observeState
import com.lorrarex.common.utils.SPUtils
import com.lorrarex.common.utils.dp
import com.lorrarex.common.utils.gone
import com.lorrarex.common.utils.singleClick
import com.lorrarex.common.utils.toast
import com.lorrarex.common.utils.visible
import com.lorrarex.home.BR
import com.lorrarex.home.R
import com.lorrarex.home.bean.ArticleDetailBean
import com.lorrarex.home.bean.ReadContent
import com.lorrarex.home.bean.ReadParagraphContent
import com.lorrarex.home.bean.SaveReadInfo
import com.lorrarex.home.bean.lastSaveReadInfo
import com.lorrarex.home.bean.updateLastSaveReadInfo
import com.lorrarex.home.bean.WordInfo
import com.lorrarex.home.databinding.ActivityReadDetailBinding
import com.lorrarex.home.databinding.ItemContentFooterBinding
import com.lorrarex.home.databinding.ItemParagraphContentBinding
import com.lorrarex.home.ui.dialog.CommonDialog
import com.lorrarex.home.ui.dialog.PhraseDialog
import com.lorrarex.home.ui.service.AudioPlayServiceManager
import com.lorrarex.home.ui.service.ReadDetailService
import com.lorrarex.home.ui.viewmodel.HomeViewModel
import com.lorrarex.home.ui.widget.VoicePopup
import com.lorrarex.home.utils.DualChannelPlayerManager
import com.lorrarex.home.utils.asAccountAssociatedSPKey
import com.lorrarex.home.utils.isPad

import kotlin.math.abs

import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class ReadDetailActivity : ZKBaseActivity<ActivityReadDetailBinding, HomeViewModel>() {
    /**
     * Runs hideRunnable to close the reading-settings panel. resetTimer cancels and reposts it, so
     * the panel closes 5 s after the latest interaction.
     */
    private val hideHandler = Handler(Looper.getMainLooper())
    private val hideRunnable = Runnable { hideFloatingView() }
    private var paragraphAdapter: BindingAdapter? = null
    /**
     * Compared with each paragraph's groupIndex in bindParagraphContent to choose the highlighted
     * background. It starts at -1.
     */
    private var currentGroupIndex: Int = -1
    /**
     * Backing list for paragraphAdapter. createContentList fills it with a single
     * OrdinaryContent2, and the font-size handler clears the cached spans of its items.
     */
    private val contentList = mutableListOf<ReadParagraphContent>()
    /**
     * Starts true, so the page counts as paused until a playback callback or the play button
     * changes it. The observer in bindObs switches the record animation and the play icon from
     * this value.
     */
    private var _isPause = MutableLiveData(true)
    private var isPause: Boolean
        get() = _isPause.value ?: false
        set(value) {
            _isPause.value = value
        }
    /**
     * Font size step read from the text_size preference. In createSpannable, 0 and 1 select the
     * two smaller sizes and any other value selects the largest.
     */
    private var currentFontSizeType = 1
    /**
     * Last known playback position in milliseconds. It is seeded from the saved record, updated by
     * service progress callbacks and accepted seeks, copied to the seek bar every second, and
     * reset to 0 on completion.
     */
    private var startPlayerProgress: Long = 0

    // 列表触摸按下时的坐标
    private var scrollX = 0f
    private var scrollY = 0f

    /**
     * Seconds of unpaused time on this page, plus the duration restored from a matching save
     * record. It is stored with each progress save and passed to the review page.
     */
    var readDuration = 0 // 阅读时长

    val timeHandler = Handler(Looper.getMainLooper())
    /**
     * Reschedules itself every 1000 ms for the life of the activity. While paused it only
     * reschedules; otherwise it adds one second of reading time and copies startPlayerProgress
     * onto the seek bar and the current-time label. onDestroy clears timeHandler, which ends the
     * loop.
     */
    private val timeRunnable = object : Runnable {
        override fun run() {
            if (isPause) {
                timeHandler.postDelayed(this, 1000)
                return
            }
            readDuration++
            binding.seekBar.progress = startPlayerProgress.toInt()
            binding.tvCurrentTime.text = formatTime(startPlayerProgress)
            timeHandler.postDelayed(this, 1000)
        }
    }

    private var aid = 0
    private var readDetailId = 0

    private var articleDetail: ArticleDetailBean? = null

    /**
     * Banner shows the rotating cover with the record view, and Content shows the text list.
     * ivModel toggles between them, and the observer in bindObs applies the matching layout.
     */
    private enum class ContentModel { Banner, Content }

    private var _currentModel = MutableLiveData(ContentModel.Banner)
    private var currentModel: ContentModel
        get() = _currentModel.value ?: ContentModel.Banner
        set(value) {
            _currentModel.value = value
        }

    /**
     * isServiceBound becomes true only when onServiceConnected yields a service instance.
     * isBindRequested records that bindService was called, so onDestroy unbinds even if no
     * connection ever arrived.
     */
    private var isServiceBound = false
    private var isBindRequested = false
    private var readDetailService: ReadDetailService? = null
    private val serviceConnection = object : ServiceConnection {
        // Registers this page's playback callbacks on the service. If the article detail has
        // already loaded, it also starts playback at calculatePlayStartPosition; otherwise the
        // detail observer starts it once isServiceBound is set.
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // 获取服务实例并绑定
            val binder = service as? ReadDetailService.ReadDetailServiceBinder
            readDetailService = binder?.getService()
            isServiceBound = readDetailService != null

            // 先清除之前的回调（如果有）
            readDetailService?.apply {
                removeSyncProgressUpdateCallback()
                removeSyncLoadFinishCallback()
                removeSyncCompletionCallback()

                // 设置新的回调
                setPlaybackStateCallback {
                    // The callback reports whether audio is playing, so its value is inverted into
                    // isPause.
                    isPause = !it
                }
                setSyncProgressUpdateCallback { playProgress, bufferProgress ->
                    if (!(mActivity.isFinishing || mActivity.isDestroyed)) {
                        startPlayerProgress = playProgress
                        updateSaveReadData(playProgress)
                    }
                }
                setSyncLoadFinishCallback {
                    dismissDialog()
                    // 预加载完成后，确保获取最新的音频总时长
                    Handler(Looper.getMainLooper()).postDelayed({
                        val totalDuration = DualChannelPlayerManager.getAudioTotalDuration()
                        if (totalDuration > 1000) {
                            runOnUiThread {
                                binding.tvTotalDuration.text = formatTime(totalDuration)
                                binding.seekBar.max = totalDuration.toInt()
                                val progress = startPlayerProgress.coerceAtMost(totalDuration)
                                binding.seekBar.progress = progress.toInt()
                            }
                        }
                    }, 500)
                }
                setSyncCompletionCallback {
                    isPause = true
                    startPlayerProgress = 0L
                    // The label shows the full length, and startPlayerProgress returns to 0, so
                    // the next computed start position falls back to 0 or to the opening skip.
                    binding.tvCurrentTime.text = binding.tvTotalDuration.text
                }
            }
            articleDetail?.let { bean ->
                val startPosition = calculatePlayStartPosition(bean)
                readDetailService?.startPlayer(bean, startPosition)
            }

        }

        // Detaches the page callbacks and drops the service reference. After this, the pause,
        // resume and start paths use DualChannelPlayerManager instead, because readDetailService
        // is null.
        override fun onServiceDisconnected(name: ComponentName?) {
            // 清除回调引用
            readDetailService?.apply {
                setPlaybackStateCallback(null)
                // 清除详情页相关的回调
                removeSyncProgressUpdateCallback()
                removeSyncLoadFinishCallback()
                removeSyncCompletionCallback()
            }
            readDetailService = null
            isServiceBound = false
        }
    }

    /**
     * -1 means nothing has been saved on this page yet, so the first progress report is always
     * written.
     */
    private var lastSavedProgress: Long = -1L  // 上一次保存的进度

    override fun initContentView(savedInstanceState: Bundle?): Int = R.layout.activity_read_detail

    override fun initVariableId(): Int = BR.viewModel

    /**
     * loadSaveReadData runs before the aid check. When the intent carries no aid, a matching save
     * record supplies the article id, so the page resumes the last article instead of closing.
     * Music from AudioPlayServiceManager is paused first so it does not overlap the narration.
     */
    override fun initData() {
        readDuration = 0

        aid = intent.getIntExtra("aid", 0)
        readDetailId = intent.getIntExtra("readDetailId", 0)

        // 如果有音乐在播放，要停掉
        if (AudioPlayServiceManager.isPlaying()) {
            AudioPlayServiceManager.pause()
        }

        // 加载本地阅读数据
        loadSaveReadData()

        // Reached only when neither the intent nor a save record supplied an article id. The page
        // shows a message and closes before any views or the service are set up.
        if (aid == 0) {
            toast("该故事正在调整，请稍后重试")
            finish()
            return
        }
        binding.apply {
            initView(this)

            ivBack.singleClick {
                onBackPressed()
            }

            // 阅读设置
            bindReadSetting(this)
            // 音量设置
            bindVoiceController(this)

            initParagraphRV(this)

            // 底部播放器管理
            bindPlayerController(this)


            // The loading dialog stays up until a load-finish callback or a failed detail request
            // dismisses it. bindObs registers the observers that consume the getArticleDetail
            // result.
            showDialog()
            bindObs()
            this@ReadDetailActivity.viewModel.getArticleDetail(aid)
        }
        // 初始化进度条热区
        initProgressHotArea()

        // 绑定服务
        bindService(Intent(this, ReadDetailService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
        isBindRequested = true

    }

    fun initView(binding: ActivityReadDetailBinding) {
        binding.apply {
            // 进入引导理答页
            ivGoNext.singleClick {
                goToGuideAnswer()
            }
        }
    }

    /**
     * 初始化进度条热区：点击后直接进入引导理答页
     */
    private fun initProgressHotArea() {
        // Opens the guide page type with only the article id, then closes this page.
        // goToGuideAnswer differs: it opens the review type and also passes the reading time and
        // the detail id.
        binding.btnStepGuide.apply {
            isClickable = true
            singleClick {
                val intent = Intent(this@ReadDetailActivity, GuideAnswerActivity::class.java).apply {
                    putExtra("page_type", GuideAnswerActivity.PAGE_TYPE_GUIDE)
                    putExtra("aid", aid)
                }
                startActivity(intent)
                finish()
            }
        }
    }

    /**
     * 读取本地阅读记录
     */
    private fun loadSaveReadData() {
        // Sets the account-scoped checkLastRead flag to true. Confirming the back dialog sets it
        // to false.
        SPUtils.putBooleanSp(asAccountAssociatedSPKey("checkLastRead"), true)
        val saveReadInfo = lastSaveReadInfo ?: return
        // A record for a different article is ignored. When the intent carried no aid (0), the
        // record's article id and detail id are adopted. Its reading time is added to
        // readDuration, and its position becomes the resume point.
        if (aid != 0 && saveReadInfo.aid != aid) return
        aid = saveReadInfo.aid
        readDetailId = saveReadInfo.readDetailId
        readDuration += saveReadInfo.readDuration
        startPlayerProgress = saveReadInfo.playerProgress

    }

    private fun bindPlayerController(binding: ActivityReadDetailBinding) {
        // These callbacks are registered directly on DualChannelPlayerManager. Unlike the service
        // progress callback, the one here only saves the position and does not move
        // startPlayerProgress.
        DualChannelPlayerManager.setSyncProgressUpdateCallback { playProgress, _ ->
            updateSaveReadData(playProgress)
        }

        // 设置同步预加载完成回调
        DualChannelPlayerManager.setSyncLoadFinishCallback {
            dismissDialog()
        }

        DualChannelPlayerManager.setSyncCompletionCallback{
            isPause = true
            startPlayerProgress = 0
            binding.tvCurrentTime.text = binding.tvTotalDuration.text
        }

        // 进度条拖动
        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Set during a drag once the thumb passes startPlayerProgress. It stays true for the
            // rest of that drag, even if the thumb moves back.
            private var isForwardDrag = false
            override fun onProgressChanged(
                seekBar: SeekBar?,
                progress: Int,
                fromUser: Boolean
            ) {
                if (!fromUser) return

                // 检测是否往前拖动（与当前播放进度比较）
                val currentPosition = startPlayerProgress
                val newPosition = progress.toLong()

                if (newPosition > currentPosition) {
                    // 往前拖动 - 设置标志
                    isForwardDrag = true
                }

                binding.tvCurrentTime.text = formatTime(newPosition)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // 在开始拖动时重置状态
                isForwardDrag = false
            }

            // A drag that went past the current position is undone after 50 ms: the bar and label
            // snap back to the position captured at release. Any other drag seeks the service,
            // moves startPlayerProgress and saves. Example: while playing at 60000 ms, a drag to
            // 90000 and back to 30000 still snaps back to 60000, but a drag straight to 30000
            // seeks there.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (seekBar == null) return
                val progress = seekBar.progress
                val currentPosition = startPlayerProgress
                if (isForwardDrag) {
                    // 往前拖动，延迟回弹
                    Handler(Looper.getMainLooper()).postDelayed({
                        // 回弹到当前播放位置
                        seekBar.progress = currentPosition.toInt()
                        binding.tvCurrentTime.text = formatTime(currentPosition)
                        // 显示提示
                        toast("往前拖动是无效的哦")
                    }, 50)

                } else {
                    readDetailService?.syncSeekTo(progress.toLong())
                    startPlayerProgress = progress.toLong()
                    updateSaveReadData(startPlayerProgress)
                }
            }
        })

        // 点击切换模式
        binding.ivModel.singleClick {
            currentModel = when (currentModel) {
                ContentModel.Banner -> {
                    ContentModel.Content
                }
                ContentModel.Content -> {
                    ContentModel.Banner
                }
            }
        }

        // Pause and resume go to the service when one is bound. Otherwise DualChannelPlayerManager
        // is used, and if it cannot resume, playback restarts from calculatePlayStartPosition.
        // isPause is set here directly, and resetTimer restarts the 5 s hide countdown for the
        // settings panel.
        binding.ivPause.singleClick {
            if (!isPause) {
                // 优先使用 Service，fallback 到 DualChannelPlayerManager
                readDetailService?.pausePlayback() ?: DualChannelPlayerManager.syncPause()
                isPause = true
            } else {
                readDetailService?.resumePlayback() ?: run {
                    // 优先尝试恢复，如果失败则重新开始播放，传入上次保存的进度
                    if (!DualChannelPlayerManager.trySyncResume()) {
                        startPlayerContent()
                    }
                }
                isPause = false
            }
            resetTimer()
        }
    }

    private fun bindObs() {
        // Banner shows the record view, hides the list and gives ivGoNext a larger bottom margin;
        // Content does the reverse with a smaller margin. Pads use the wider margin values in both
        // modes.
        _currentModel.observe(this) {
            when (it) {
                ContentModel.Banner -> {
                    binding.viewIconRecord.visible()
                    binding.mRv.gone()
                    binding.ivGoNext.layoutParams.let {
                        it as ConstraintLayout.LayoutParams
                        it.bottomMargin = if (isPad()) 105.dp else 36.dp
                    }
                }
                ContentModel.Content -> {
                    binding.viewIconRecord.gone()
                    binding.mRv.visible()
                    binding.ivGoNext.layoutParams.let {
                        it as ConstraintLayout.LayoutParams
                        it.bottomMargin = if (isPad()) 18.dp else 16.dp
                    }
                }
            }

            binding.ivModel.setImageResource(
                when (it) {
                    ContentModel.Banner -> R.drawable.ic_model2
                    ContentModel.Content -> R.drawable.ic_model1
                }
            )
        }

        // On success the detail is kept for playback, the title, cover rotation and text list are
        // built, and the seek bar is sized from audioDuration. On failure the page shows a network
        // message and closes.
        observeState(viewModel.articleDetailData) {
            onSuccess {
                articleDetail = it
                binding.tvTitle.text = it.title
                handleBanner(it.imgList)
                // 解析数据
                createContentList(it)
                showDialog()
                binding.tvTotalDuration.text = formatTime(it.audioDuration)

                binding.seekBar.max = it.audioDuration.toInt()
                // The position is restored only from a save record whose aid matches, so a record
                // for another article yields 0.
                startPlayerProgress = lastSaveReadInfo?.takeIf { it.aid == aid }?.playerProgress ?: 0L
                binding.seekBar.progress = startPlayerProgress.toInt()
                binding.tvCurrentTime.text = formatTime(startPlayerProgress)
                // Playback starts 1 s after the detail loads: through the service when bound,
                // otherwise through the fallback path. timeHandler is cleared at destroy, so a page
                // left within that second starts nothing.
                timeHandler.postDelayed({
                    articleDetail?.let { bean->
                        if (isServiceBound){
                            val startPosition = calculatePlayStartPosition(bean)
                            readDetailService?.startPlayer(bean, startPosition)
                        }else{
                            startPlayerContent()
                        }

                        // 避免计时任务重复排队
                        timeHandler.removeCallbacks(timeRunnable)
                        timeHandler.post(timeRunnable)
                    }
                },1000)
            }
            onFailed {
                dismissDialog()
                toast("网络异常，获取故事详情失败")
                finish()
            }
        }

        _isPause.observe(this) {
            if (it) {
                binding.viewIconRecord.pause()
                binding.ivPause.setImageResource(R.drawable.icon_play_pause)
            } else {
                binding.viewIconRecord.play()
                binding.ivPause.setImageResource(R.drawable.icon_play_playing)
            }
        }

        // First scheduling of the per-second loop. The detail-success path removes and reposts it,
        // so only one copy stays queued.
        timeHandler.postDelayed(timeRunnable, 1000)
    }

    /**
     * Converts milliseconds to minutes and seconds and clamps negative values to zero; minutes are
     * not wrapped into hours. Example: 125000 ms is 125 s, shown as 02:05, and 3725000 ms is shown
     * as 62:05.
     */
    private fun formatTime(ms: Long): String {
        val totalSeconds = (if (ms < 0) 0 else ms / 1000)
        val minutes = totalSeconds / 60
        val seconds = totalSeconds % 60
        return String.format("%02d:%02d", minutes, seconds)
    }

    /**
     * Loads the cover images in turn, each for 8 s, then wraps back to the first. The coroutine
     * runs in lifecycleScope, so it stops when the activity is destroyed. Example: with three URLs
     * the order is 0, 1, 2, 0 and so on. Nothing runs for a null or empty list.
     */
    private fun handleBanner(imgList: List<String>?) {
        if (imgList.isNullOrEmpty()) return

        val total = imgList.size

        // 启动协程循环切图
        lifecycleScope.launch {
            var index = 0
            while (isActive) {
                val url = imgList[index]
                binding.ivCoverBg.load(url)
                index = (index + 1) % total
                delay(8000) // 每张显示8秒
            }
        }
    }

    /**
     * 播放内容：优先使用 Service，不可用时使用双声道播放器
     */
    private fun startPlayerContent() {
        // Does nothing until articleDetail is loaded. The fallback plays the content audio with
        // its background music, starting from the same position the service would use.
        articleDetail?.let {
            // 计算起始播放位置
            val startPosition = calculatePlayStartPosition(it)

            // 优先使用 Service 播放
            readDetailService?.let { service ->
                service.startPlayer(it, startPosition)
            } ?: run {
                // 如果 Service 不可用，fallback 到 DualChannelPlayerManager
                DualChannelPlayerManager.playOnlineWithBgm(
                    mActivity,
                    it.contentAudio,  // 主音频
                    it.contentBgm,    // BGM音频
                    startPositionMs = startPosition
                )
            }
        }
    }

    /**
     * 计算从哪个位置开始播放
     * @return 起始位置（毫秒）
     */
    private fun calculatePlayStartPosition(articleDetail: ArticleDetailBean) : Long{
        // A nonzero saved position always wins, and only a fresh start looks at skipFront.
        // Example: skipFront 1 with openingEnd 12 starts at 12000 ms; skipFront 0 starts at 0.
        val skipFront = SPUtils.getIntSp("skipFront", 0)
        // 有保存的进度则续播，否则按是否跳过片头决定起点
        if (startPlayerProgress != 0L) {
            return startPlayerProgress
        }
        return if (skipFront == 1) articleDetail.openingEnd * 1000L else 0L
    }

    private fun createContentList(articleDetail: ArticleDetailBean) {
        // The whole article becomes one OrdinaryContent2 that holds every parsed run, with 0 as
        // its second argument. Its Spannable is built here at the current font size. onBind
        // rebuilds it only when the size differs or the cache has been cleared.
        contentList.clear()
        ReadParagraphContent.OrdinaryContent2(
            parseContentToReadContents(articleDetail.contentText),
            0
        ).apply {
            // 缓存 Spannable（不带高亮，高亮由 onBind 处理）
            cachedSpannable = createSpannable(this.content)
            cachedTextSize = currentFontSizeType
        }.run {
            contentList.add(this)
        }
        paragraphAdapter?.models = contentList
    }

    /**
     * 将ArticleDetailBean中的contentText解析为List<ReadContent>
     * 处理逻辑：
     * 1. hasAnnotation 为 true 的内容以 【 开始，由 】 结束
     * 2. 【：开始构建注释内容，直到 】 结束
     * 3. 】：结束构建 content，当前 hasAnnotation 为 true
     * 4. 无【】：自行构建 hasAnnotation 为 false 的 content
     */
    private fun parseContentToReadContents(text: String?): List<ReadContent> {
        // Walks the text one character at a time. Outside brackets, each character becomes its own
        // plain ReadContent. From 【 onward, characters are collected and emitted as one annotated
        // entry, with both brackets stripped, when 】 arrives. Example: a【bc】d gives plain a
        // (isStart true), annotated bc, then plain d. Characters after a final unclosed 【 produce
        // no entry, and a 】 with no open run emits an empty annotated entry.
        val result = mutableListOf<ReadContent>()
        if (text.isNullOrEmpty()) return result
        // 当前正在构建的内容
        var content = ""
        // Splitting on the empty delimiter yields one-character pieces plus empty ones at both
        // ends (the first character is at index 1); empty pieces are skipped, so every character
        // is visited on its own.
        val pieces = text.split("")
        pieces.forEachIndexed { i, piece ->
            if (piece.isEmpty()) {
                return@forEachIndexed
            }
            if (piece.startsWith("【")) {
                // hasAnnotation 为 true 的开始标志是 【
                // 开始构建注释内容
                content = "【"
            } else if (piece.startsWith("】")) {
                // 结束构建 content，当前 hasAnnotation 为 true
                content = content.plus("】")
                result.add(
                    ReadContent(
                        isStart = i == 1,
                        content = content.replace("【", "")
                            .replace("】", ""),
                        hasAnnotation = true
                    )
                )
                content = ""
            } else {
                // A run is open while content holds at least the 【. isBlank is then false, so each
                // character joins the run instead of becoming a plain entry.
                if (content.isBlank()) {
                    // 自行构建 hasAnnotation 为 false 的 content
                    result.add(ReadContent(isStart = i == 1, content = piece))
                } else {
                    // 当前正在构建的 content 不为空，直接添加到 content 中
                    content = content.plus(piece)
                }
            }
        }

        return result
    }

    private fun initParagraphRV(binding: ActivityReadDetailBinding) {
        binding.apply {
            // Two item types are registered: paragraph content, and an Int footer whose button
            // opens the review page. onBind dispatches on the type of the model.
            paragraphAdapter = mRv.linear().setup {
                addType<ReadParagraphContent.OrdinaryContent2>(R.layout.item_paragraph_content)
                addType<Int>(R.layout.item_content_footer)
                onBind {
                    when (val item = getModel<Any>()) {
                        is ReadParagraphContent.OrdinaryContent2 -> {
                            bindParagraphContent(this, item)
                        }

                        is Int -> {
                            // 普通内容 Footer
                            getBinding<ItemContentFooterBinding>().ivGoNext.singleClick {
                                goToGuideAnswer()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 进入引导理答页
     */
    private fun goToGuideAnswer() {
        // Calling finish first still lets startActivity run, because finish only schedules the
        // activity's end. The intent carries the article id, the detail id and the accumulated
        // reading time.
        finish()
        Intent(this, GuideAnswerActivity::class.java).apply {
            putExtra("aid", aid)
            putExtra("page_type", GuideAnswerActivity.PAGE_TYPE_REVIEW)
            putExtra("readDetailId", readDetailId)
            putExtra("readDuration", readDuration)
            startActivity(this)
        }
    }

    private fun bindParagraphContent(
        holder: BindingAdapter.BindingViewHolder,
        item: ReadParagraphContent.OrdinaryContent2
    ) {
        // Reuses the Spannable built for the current font size and rebuilds it otherwise.
        // LinkMovementMethod lets the ClickableSpans receive taps, and the transparent highlight
        // hides the pressed-link tint.
        val binding = holder.getBinding<ItemParagraphContentBinding>()
        
        // 使用缓存的 Spannable，避免重复创建
        if(item.cachedSpannable == null || item.cachedTextSize != currentFontSizeType) {
            item.cachedSpannable = createSpannable(item.content)
            item.cachedTextSize = currentFontSizeType
        }
        binding.tvParagraph.text = item.cachedSpannable
        binding.tvParagraph.movementMethod = LinkMovementMethod.getInstance()
        binding.tvParagraph.highlightColor = Color.TRANSPARENT
        
        // 处理分组高亮（根据 groupIndex 判断）
        if (item.groupIndex == currentGroupIndex) {
            binding.clMain.setBackgroundResource(R.drawable.shape_12_d9c4b1)
        } else {
            binding.clMain.background = null
        }
    }

    /**
     * Builds one styled string for all runs. Every run gets a ClickableSpan, an absolute size in
     * dp and a color. Annotated runs also get an underline, plus a plain space on each side that
     * lies outside the spans. Ordinary spaces inside a run become full-width spaces. Example: at
     * size step 1 on a phone, an annotated word is 22 dp and plain text is 20 dp.
     */
    private fun createSpannable(models: List<ReadContent>): CharSequence {
        val stringBuilder = SpannableStringBuilder()
        models.forEach { readContent ->
            val content = readContent.content.replace(" ", "　")
            if (readContent.hasAnnotation) {
                stringBuilder.append(" ")
            }
            val start = stringBuilder.length
            stringBuilder.append(content)
            val end = stringBuilder.length
            if (readContent.hasAnnotation) {
                stringBuilder.append(" ")
            }
            stringBuilder.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // Tapping an annotated word asks the view model for its phrase entry. When
                    // data comes back, playback is paused through DualChannelPlayerManager
                    // directly and the phrase dialog is shown; with no data or an error, a toast
                    // appears. Tapping plain text toggles the settings panel instead.
                    if (readContent.hasAnnotation) {
                        // 注释词
                        viewModel.getPhraseByWord(
                            aid,
                            readDetailId,
                            readContent.content,
                            onSuccess = { response ->
                                val info = response.data
                                if (info == null) {
                                    noPhraseInfo()
                                } else {
                                    // 暂停播放（使用同步双声道播放器）
                                    isPause = true
                                    DualChannelPlayerManager.syncPause()
                                    showPhraseDialog(info)
                                }

                            },
                            onError = {
                                noPhraseInfo()
                            }
                        )
                    } else {
                        // 设置浮窗
                        showSettingLayout()
                    }
                }

                override fun updateDrawState(ds: TextPaint) {
                    // 去掉默认下划线
                    ds.isUnderlineText = false
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            stringBuilder.setSpan(
                AbsoluteSizeSpan(
                    when (readContent.hasAnnotation) {
                        true -> {
                            when (currentFontSizeType) {
                                0 -> if (isPad()) 26 else 18
                                1 -> if (isPad()) 30 else 22
                                else -> if (isPad()) 34 else 26
                            }
                        }

                        else -> {
                            when (currentFontSizeType) {
                                0 -> if (isPad()) 24 else 16
                                1 -> if (isPad()) 28 else 20
                                else -> if (isPad()) 32 else 24
                            }
                        }
                    }, true
                ), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            if (readContent.hasAnnotation) {
                stringBuilder.setSpan(
                    ForegroundColorSpan(Color.parseColor("#A55301")),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                stringBuilder.setSpan(
                    UnderlineSpan(),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } else {
                stringBuilder.setSpan(
                    ForegroundColorSpan(Color.parseColor("#333333")),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

        }
        return stringBuilder
    }

    private fun noPhraseInfo() {
        toast("相关释义暂未发布，请稍后再试")
    }

    private fun showPhraseDialog(wordInfo: WordInfo) {
        // Closing the dialog marks playback as running and resumes through
        // DualChannelPlayerManager, which undoes the pause taken when the word was tapped.
        PhraseDialog(mActivity, wordInfo).apply {
            onDismiss = {
                // 播放（使用同步双声道播放器）
                isPause = false
                DualChannelPlayerManager.syncResume()
            }
            show()
        }
    }

    private fun bindVoiceController(binding: ActivityReadDetailBinding) {
        binding.ivBgmVolume.singleClick {
            VoicePopup(mContext).showPopupWindow(binding.ivBgmVolume)
        }
    }

    // 悬浮窗逻辑
    fun bindReadSetting(binding: ActivityReadDetailBinding) {
        // Read before the list is set up and before the detail loads, so the first Spannable is
        // built at the saved size.
        currentFontSizeType = SPUtils.getIntSp("text_size", 1)
        // 1. 点击整个布局显示/隐藏浮窗
        binding.clMain.singleClick {
            showSettingLayout()
        }

        // 2. RecyclerView点击区域判断
        binding.mRv.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                scrollX = event.x
                scrollY = event.y
            }
            if (event.action == MotionEvent.ACTION_UP && view.id != 0) {
                val deltaX = abs(scrollX - event.x)
                val deltaY = abs(scrollY - event.y)
                if (deltaX <= 5 && deltaY <= 5) {
                    showSettingLayout()
                }
            }
            false
        }

        val readSettingView = binding.readSettingView

        readSettingView.setOnTextSizeClick {
            // The new step is read again from the text_size preference. Clearing every cached
            // Spannable makes onBind rebuild the text at the new size when the adapter refreshes.
            currentFontSizeType = SPUtils.getIntSp("text_size", 1)
            // 字号变化后清除缓存的 Spannable 并整体刷新
            contentList.filterIsInstance<ReadParagraphContent.OrdinaryContent2>().forEach {
                it.cachedSpannable = null
            }
            paragraphAdapter?.notifyDataSetChanged()
            resetTimer()
        }
        readSettingView.setOnSpeedClick {
            settingPlayerSpeed()
            resetTimer()
        }
        readSettingView.setOnSkipClick {
            resetTimer()
        }
    }

    /**
     * Maps the play_speed preference to a rate: 0 gives 0.75, 1 gives 1, 2 gives 1.25, and any
     * other value gives 1. The rate is sent only to a bound service.
     */
    private fun settingPlayerSpeed() {
        val speed = when (SPUtils.getIntSp("play_speed", 1)) {
            0 -> 0.75f
            1 -> 1f
            2 -> 1.25f
            else -> 1f
        }
        readDetailService?.setSyncPlaybackSpeed(speed)
    }

    /**
     * Toggles the settings panel. Opening it starts the 5 s hide countdown.
     */
    private fun showSettingLayout() {
        binding.readSettingView.apply {
            if (isShow()) {
                hideFloatingView()
            } else {
                show()
                resetTimer()
            }
        }
    }

    private fun hideFloatingView() {
        binding.readSettingView.hide()
    }

    /**
     * 启动定时器
     */
    private fun resetTimer() {
        hideHandler.removeCallbacks(hideRunnable)
        hideHandler.postDelayed(hideRunnable, 5000)
    }

    /**
     * 更新本地缓存的进度记录
     * @param playProgress 当前播放进度（毫秒）
     */
    private fun updateSaveReadData(playProgress: Long = 0L) {
        // 如果进度变化不足 1 秒，直接返回
        if (lastSavedProgress != -1L && abs(playProgress - lastSavedProgress) < 1000) {
            return
        }
        lastSavedProgress = playProgress

        val readInfo = SaveReadInfo(
            aid = aid,
            readDetailId = readDetailId,
            playerProgress = playProgress,
            readDuration = readDuration,
            readProgress = 2
        )
        updateLastSaveReadInfo(readInfo)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Back always asks for confirmation. Only confirming clears the account's checkLastRead flag
     * and closes the page; the second action does nothing.
     */
    override fun onBackPressed() {
        CommonDialog(
            this,
            "还没有完成该环节，确认要离开吗？",
            "确定退出",
            "继续阅读",
            false,
            {
                SPUtils.putBooleanSp(asAccountAssociatedSPKey("checkLastRead"), false)
                finish()
            },
            {}
        ).show()

    }

    override fun onDestroy() {
        // 还原倍速
        DualChannelPlayerManager.setSyncPlaybackSpeed(1.0f)
        // Clearing every message on timeHandler also drops the delayed playback start and the
        // per-second loop, so neither runs after the player is released.
        DualChannelPlayerManager.syncRelease()
        timeHandler.removeCallbacksAndMessages(null)
        // Unbinds whenever bindService was called, connected or not. Callbacks are cleared first
        // so none reach this destroyed activity.
        if (isBindRequested) {
            readDetailService?.apply {
                setPlaybackStateCallback(null)
                removeSyncProgressUpdateCallback()
                removeSyncLoadFinishCallback()
                removeSyncCompletionCallback()
            }
            unbindService(serviceConnection)
            isServiceBound = false
        }

        super.onDestroy()
    }

}
