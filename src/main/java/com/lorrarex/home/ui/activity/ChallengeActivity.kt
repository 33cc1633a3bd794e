/*
 * Runs a quiz screen in two modes: answering questions fetched through the view model, or
 * reviewing a stored record by challengeDetailId with swipe navigation. Each observer fills
 * challengeList and calls showQuestion, which binds the question and feeds its optionList to the
 * RecyclerView adapter. In answer mode it queues the question audio, whose completion callback
 * chains the option audios one second apart while isAutoPlaying stays true. Tapping an option
 * records a QuestionAnswerDetailDTO and plays a feedback sound whose callback moves on; after the
 * last question the answers are submitted. ExoPlayerManager's single completion callback is shared
 * state that each player sets and clears, and stopAllAudio cancels playback, that callback and
 * every pending handler post.
 */
package com.lorrarex.home.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import coil.load
import com.drake.brv.BindingAdapter
import com.drake.brv.utils.linear
import com.drake.brv.utils.setup
import com.google.android.exoplayer2.Player
import com.lorrarex.common.base.activity.ZKBaseActivity
import com.lorrarex.common.ext.observeState
import com.lorrarex.common.utils.ZKDpUtil
import com.lorrarex.common.utils.gone
import com.lorrarex.common.utils.invisible
import com.lorrarex.common.utils.singleClick
import com.lorrarex.common.utils.toast
import com.lorrarex.common.utils.visible
import com.lorrarex.home.BR
import com.lorrarex.home.R
import com.lorrarex.home.bean.ChallengeBean
import com.lorrarex.home.databinding.ActivityChallengeBinding
import com.lorrarex.home.bean.post.QuestionAnswerDetailDTO
import com.lorrarex.home.ui.dialog.CommonDialog
import com.lorrarex.home.ui.viewmodel.HomeViewModel
import com.lorrarex.home.utils.ExoPlayerManager
import com.lorrarex.home.utils.isPad
import com.lorrarex.home.utils.safeLoad
import kotlin.math.abs

/**
 * Fields below hold the loaded questions, the current position and the mode flags that every
 * click, audio callback and bind reads, so they must be set before showQuestion runs.
 */
@SuppressLint("MissingSuperCall", "NotifyDataSetChanged")
class ChallengeActivity : ZKBaseActivity<ActivityChallengeBinding, HomeViewModel>() {

    /**
     * Built in initData and null until then, so every use goes through ?.; its models are the
     * current question's optionList, so an adapter position equals the option index used by the
     * audio and animation helpers.
     */
    private var optionAdapter: BindingAdapter? = null
    /**
     * Only initialized in look mode; onTouchEvent checks isInitialized before using it.
     */
    private lateinit var gestureDetector: GestureDetector
    /**
     * Replaced as a whole by each observer; if the result is empty, showQuestion is never called
     * and no question is bound.
     */
    var challengeList: List<ChallengeBean> = emptyList()
    
    // 添加时间管理相关变量
    private val handler = Handler(Looper.getMainLooper())
    
    // 当前题目索引
    var currentQuestionIndex = 0
    
    // 标识查看模式
    var isLook = false

    /**
     * Set true as soon as an option is chosen, which blocks the horn taps during feedback;
     * showNextQuestion sets it back to false only when it moves to a later question.
     */
    var isFinish = false

    // 用户答题记录列表
    private val userAnswerList = mutableListOf<QuestionAnswerDetailDTO>()

    // 添加自动播放控制变量
    private var autoPlayHandler: Handler? = null
    /**
     * Gate for the chained auto playback: showQuestion sets it in answer mode, stopAllAudio clears
     * it, and each delayed step checks it, so any stop breaks the chain.
     */
    private var isAutoPlaying = false

    /**
     * Layout inflated for this screen by the base activity.
     */
    override fun initContentView(savedInstanceState: Bundle?): Int = R.layout.activity_challenge

    // 添加challengeDetailId参数
    private var challengeDetailId: Int = -1

    // 添加答题开始时间记录
    private var challengeStartTime: Long = 0

    /**
     * Data binding variable id under which the view model is bound to the layout.
     */
    override fun initVariableId(): Int = BR.viewModel

    /**
     * Reads the extras first because isLook decides the gesture setup, which request is made and
     * how option rows behave; then it builds the adapter and the click handlers.
     */
    override fun initData() {
        // 检查是否为查看模式
        isLook = intent.getBooleanExtra("isLook", false)
        // 获取传递过来的challengeDetailId
        challengeDetailId = intent.getIntExtra("challengeDetailId", -1)
        // 初始化提示音gif
        binding.ivQuestionHornGif.safeLoad(this, R.raw.question_withe_icon_playing)
        // 初始化滑动手势检测器（仅在查看模式下需要）
        if (isLook) {
            // Swipe detection exists only in look mode, where questions are browsed instead of
            // answered.
            gestureDetector = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
                // Both thresholds come from GestureDetector values: 100 px of horizontal travel
                // and 100 px per second of horizontal fling velocity.
                private val SWIPE_THRESHOLD = 100
                private val SWIPE_VELOCITY_THRESHOLD = 100

                override fun onFling(
                    e1: MotionEvent?,
                    e2: MotionEvent,
                    velocityX: Float,
                    velocityY: Float
                ): Boolean {
                    // e1 can be null when the down event was not delivered to this detector;
                    // without a start point no swipe is judged.
                    e1 ?: return false
                    val diffY = e2.y - e1.y
                    // A positive diffX means the finger moved right. Example: down at x=500, up at
                    // x=300 with 40 px of vertical drift gives diffX -200, which beats |diffY|=40
                    // and 100, so a fast enough fling shows the next question.
                    val diffX = e2.x - e1.x

                    // 只检测横向滑动
                    if (abs(diffX) > abs(diffY) && abs(diffX) > SWIPE_THRESHOLD && abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        // Right swipe goes back, left swipe goes forward, and both stop any audio
                        // first so the old question's sound does not run over the new one.
                        if (diffX > 0) {
                            // 向右滑动，显示上一题
                            stopAllAudio() // 停止当前音频
                            showPreviousQuestion()
                        } else {
                            // 向左滑动，显示下一题
                            stopAllAudio() // 停止当前音频
                            // On the last question in look mode this does nothing, because
                            // showNextQuestion submits only when not in look mode.
                            showNextQuestion()
                        }
                        // Returning true marks the fling as handled; slower or mostly vertical
                        // moves fall through and return false.
                        return true
                    }
                    return false
                }
            })
            // Every touch on the list is passed to the detector, but false is returned so the
            // RecyclerView still scrolls and its rows still get clicks.
            binding.mRv.setOnTouchListener { _, event ->
                gestureDetector.onTouchEvent(event)
                return@setOnTouchListener false
            }
        }
        // 初始化数据
        if (isLook && challengeDetailId != -1) {
            // 查看模式且有challengeDetailId，从后台获取记录查看
            showDialog()
            // The record arrives through challengeReportData, whose observer rebuilds
            // challengeList from it.
            viewModel.getRecordChallengeSummary(challengeDetailId)
        } else {
            // 普通答题模式或无challengeDetailId，从后台获取答题问题
            showDialog()
            // Also taken in look mode without an id: fresh questions load, but option taps stay
            // disabled and no auto playback starts.
            viewModel.getChallengeQuestionList()
            // 记录答题开始时间
            challengeStartTime = System.currentTimeMillis()
        }
        // 创建Handler用于自动播放控制
        autoPlayHandler = Handler(Looper.getMainLooper())
        // Linear list with a single item type, one row per option of the current question.
        optionAdapter = binding.mRv.linear().setup {
            addType<ChallengeBean.OptionBean>(R.layout.item_question_select)
            // Rows are recycled, so each bind first restores every view through
            // setOptionInitialState before it adds handlers.
            onBind {
                val optionBean = getModel<ChallengeBean.OptionBean>()
                val tvItemAnswer = findView<TextView>(R.id.tvItemAnswer)
                val viewItem = findView<View>(R.id.viewItem)
                val ivRightIcon = findView<ImageView>(R.id.ivRightIcon)
                val ivItemHorn = findView<ImageView>(R.id.ivItemHorn)
                val ivItemHornGif = findView<ImageView>(R.id.ivItemHornGif)
                // The option text is both the label and the value compared with rightAnswers
                // elsewhere.
                tvItemAnswer.text = optionBean.option
                // 统一设置不同状态下的样式和内容
                setOptionInitialState(optionBean, tvItemAnswer, viewItem, ivRightIcon, ivItemHorn, ivItemHornGif)
                // 选项提示音点击事件
                ivItemHorn.singleClick {
                    // After an answer has been chosen, option audio cannot be replayed until the
                    // next question is shown.
                    if (isFinish) return@singleClick
                    stopAllAudio()
                    // adapterPosition is the option index, because the adapter holds exactly the
                    // current question's optionList.
                    playOptionAudioWithExoPlayer(currentQuestionIndex, adapterPosition)
                }
                // 选项点击事件（在查看模式下禁用）
                if (!isLook) {
                    // Tap handler is attached only in answer mode.
                    tvItemAnswer.singleClick {
                        // 检查是否已经有选中的选项（防重复点击）
                        val currentQuestion = challengeList.getOrNull(currentQuestionIndex)
                        // Once any option of the current question has isSelected set, further taps
                        // are ignored; together with isFinish this keeps one answer per question.
                        if (currentQuestion?.optionList?.any { it.isSelected } == true) {
                            return@singleClick
                        }
                        // 停止当前音频
                        stopAllAudio()
                        // Passes the row's views so the chosen row can be restyled at once,
                        // without waiting for a rebind.
                        handleOptionSelection(optionBean, tvItemAnswer, viewItem, ivRightIcon, ivItemHorn, adapterPosition)
                    }
                } else {
                    // 查看模式下禁用选项点击
                    tvItemAnswer.isEnabled = false
                }
            }
        }
        // 题目提示音点击事件
        binding.ivQuestionHorn.singleClick {
            // Same rule as the option horn: no replay while the answer feedback is running.
            if (isFinish) return@singleClick
            stopAllAudio()
            // 播放当前题目的提示音
            playQuestionAudioWithExoPlayer(currentQuestionIndex)
        }
        binding.ivBack.singleClick {
            // Routes through the overridden onBackPressed so answer mode asks for confirmation.
            onBackPressed()
        }
    }

    /**
     * Both observers close the loading dialog opened in initData and then show question 0 when
     * there is data.
     */
    override fun onCreateObserver() {
        // 监听题目数据，获取失败时提示阅读量不足
        observeState(viewModel.challengeQuestionListData) {
            // Replaces the list and starts at the first question, which also starts auto playback
            // in answer mode.
            onSuccess { questionList ->
                dismissDialog()
                challengeList = questionList
                if (challengeList.isNotEmpty()) {
                    showQuestion(0)
                }
            }
            // Any failure to load questions is shown as the not-enough-stories dialog, whose
            // buttons both finish this screen.
            onFailed {
                dismissDialog()
                // 阅读量不足，显示弹窗提示
                showInsufficientReadingDialog("你所阅读故事少于4个，\n未达到挑战要求，请先继续阅读哦~")
            }
        }

        // 监听查看模式下的答题记录数据
        observeState(viewModel.challengeReportData) {
            // Converts the stored record into ChallengeBean items so the same showQuestion and
            // bind code can render it.
            onSuccess { reportData ->
                dismissDialog()
                // 将答题记录转换为challengeList格式用于显示
                challengeList = reportData.questionAnswerDetailList?.map { questionVo ->
                    val optionList = questionVo.optionList?.map { option ->
                        ChallengeBean.OptionBean(
                            option = option.option ?: "",
                            optionAudioUrl = option.optionAudioUrl ?: "",
                            isSelected = option.option == questionVo.answer, // 用户选择的答案
                            isCorrectAnswer = option.option == questionVo.rightAnswers // 正确答案
                        )
                    } ?: emptyList()
                    // Missing fields fall back to 0 or empty strings; the last, positional
                    // argument is true only when answerResult equals 1.
                    ChallengeBean(
                        id = questionVo.questionId?.toInt() ?: 0,
                        aid = questionVo.aid ?: 0,
                        title = questionVo.title ?: "",
                        content = questionVo.content ?: "",
                        contentAudio = questionVo.contentAudio ?: "",
                        cover = questionVo.cover ?: "",
                        optionList = optionList,
                        rightAnswers = questionVo.rightAnswers ?: "",
                        selectedOption = questionVo.answer,
                        questionVo.answerResult == 1 // 是否答对
                    )
                } ?: emptyList()
                if (challengeList.isNotEmpty()) {
                    showQuestion(0)
                }
            }
            // Without a record there is nothing to review, so the screen closes after the toast.
            onFailed {
                dismissDialog()
                toast("网络异常，获取答题记录失败")
                finish()
            }
        }
    }

    /**
     * 阅读量不足时显示弹窗提示
     */
    fun showInsufficientReadingDialog(message: String) {
        // Both callbacks dismiss the dialog before finishing; the second one opens
        // ReadHistoryActivity first.
        val cancelBlock: (CommonDialog) -> Unit = {
            it.dismiss()
            finish()
        }
        // 立即前往回调方法
        val okBlock: (CommonDialog) -> Unit = {
            it.dismiss()
            startActivity(Intent(this, ReadHistoryActivity::class.java))
            finish()
        }
        // Message, two button labels, a false flag, then the callbacks for the first and the
        // second button.
        CommonDialog(this, message, "残忍退出", "立即前往", false, cancelBlock, okBlock).show()
    }

    /*
    * 展示问题
    * @param questionIndex 问题索引
    * */
    fun showQuestion(questionIndex: Int) {
        // Out-of-range indexes are ignored and the current question stays on screen; this is what
        // ends paging at either end.
        if (questionIndex >= challengeList.size || questionIndex < 0) return
        // Set before anything is bound, because the option binds, taps and delayed audio steps all
        // read currentQuestionIndex.
        currentQuestionIndex = questionIndex
        val question = challengeList[questionIndex]
        binding.tvTitle.text = question.title
        // 设置题目内容
        binding.tvQuestion.text = question.content
        // The cover URL is loaded with Coil straight into the image view.
        binding.ivCover.load(question.cover)
        // 计算问题序号
        binding.tvQuestionSequence.text = "${currentQuestionIndex + 1} / ${challengeList.size}"
        // 设置选项
        optionAdapter?.models = question.optionList
        // 显示新题提示
        if (question.isNewQuestion == 1) {
            // The hint appears only when isNewQuestion equals 1.
            setupNewQuestionHint(question)
        } else {
            // Otherwise both hint views are hidden so a hint from the previous question does not
            // remain.
            binding.tvNewTopic.gone()
            binding.tvNewTopicText.gone()
        }

        // 自动播放题目音频和选项音频（仅在非查看模式下）
        if (!isLook) {
            // Turns the chain on before posting; any stopAllAudio within the next second removes
            // this post and clears the flag.
            isAutoPlaying = true
            // The lambda reads currentQuestionIndex when it runs a second later, not when it is
            // posted.
            autoPlayHandler?.postDelayed({
                playQuestionAudioWithExoPlayer(currentQuestionIndex) },
                    1000)
        }
    }

    /**
     * 设置新题提示
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupNewQuestionHint(question: ChallengeBean) {
        // 根据屏幕类型调整文本框宽度
        if (isPad()) {
            // Tablets get a 461 dp wide hint text view, other devices 300 dp; only the existing
            // layout params object is changed.
            val layoutParams = binding.tvNewTopicText.layoutParams
            layoutParams.width = ZKDpUtil.dp2px(461)
        } else {
            val layoutParams = binding.tvNewTopicText.layoutParams
            layoutParams.width = ZKDpUtil.dp2px(300)
        }
        // 设置新题提示文字
        binding.tvNewTopic.text = Html.fromHtml("【<font color='#AC4A07'>新题</font>】", Html.FROM_HTML_MODE_LEGACY)
        // The label uses legacy HTML mode only to colour the middle word.
        binding.tvNewTopic.visible()
        val storyTitle = question.title
        // Example with title Fox: the text starts with three characters, then <<Fox>>, so
        // startIndex is 3, indexOf(">>") is 8 and endIndex is 10, and the span covers <<Fox>>
        // including its markers.
        val text = "该题为<<" + storyTitle + ">>的新题目，点击可再次阅读对应故事"
        // 创建可点击的Span
        val startIndex = text.indexOf("<<")
        val endIndex = text.indexOf(">>") + 2
        val spannableString = SpannableString(text)
        // Span exclusive at both ends, so text typed next to it would not take on the link style.
        spannableString.setSpan(object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Link style: fixed brown colour, underline and a transparent background so only
                // highlightColor shows on press.
                ds.color = Color.parseColor("#78512A")
                ds.isUnderlineText = true
                ds.bgColor = Color.TRANSPARENT
            }

            // Opens GuideAnswerActivity with the question's aid so the matching story can be read
            // again.
            override fun onClick(widget: View) {
                val aid = question.aid
                // 跳转到文章详情页，传递aid参数
                val intent = Intent(this@ChallengeActivity, GuideAnswerActivity::class.java)
                intent.putExtra("aid", aid)
                startActivity(intent)
            }

        }, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.tvNewTopicText.text = spannableString
        // Posted so the changed width is laid out again on the next frame.
        binding.tvNewTopicText.post {
            binding.tvNewTopicText.requestLayout()
        }
        // 确保TextView可以点击
        binding.tvNewTopicText.text = spannableString
        // LinkMovementMethod is what lets the ClickableSpan receive taps; without it the text
        // would only look like a link.
        binding.tvNewTopicText.movementMethod = LinkMovementMethod.getInstance()
        // Press highlight is a semi-transparent white.
        binding.tvNewTopicText.highlightColor = Color.parseColor("#40FFFFFF") // 高亮颜色
        binding.tvNewTopicText.visible()
    }

    /*
    * 切换到下一题
    * */
    private fun showNextQuestion() {
        // Moves forward while a later question exists; at the last question answer mode submits,
        // and look mode stays put.
        if (currentQuestionIndex < challengeList.size - 1) {
            isFinish = false
            showQuestion(currentQuestionIndex + 1)
        } else if (!isLook) {
            // 答题结束，提交答题结果（仅在非查看模式下）
            submitChallengeResult()
        }
    }

    /**
     * 显示上一题（仅在查看模式下使用）
     */
    private fun showPreviousQuestion() {
        // Stops at the first question; there is no wrap-around.
        if (currentQuestionIndex > 0) {
            showQuestion(currentQuestionIndex - 1)
        }
    }

    /**
     * 使用ExoPlayer播放题目音频
     */
    private fun playQuestionAudioWithExoPlayer(questionIndex: Int) {
        // Only the upper bound is checked; callers pass currentQuestionIndex or a captured index,
        // which are never negative.
        if (questionIndex >= challengeList.size) return
        val question = challengeList[questionIndex]
        // With no question audio nothing plays and no callback is set, so the option chain never
        // starts for this question.
        if (question.contentAudio.isNotEmpty()) {
            // 使用ExoPlayer播放问题音频
            ExoPlayerManager.playOnlineTwo(this, question.contentAudio, false, true)
            // 显示题目提示音正在播放的动画
            showQuestionSpeakerAnimation()
            // 设置完成回调
            ExoPlayerManager.setCompletionCallback {
                // 隐藏题目提示音正在播放的动画
                hideQuestionSpeakerAnimation()
                // 播放完成后，延迟1秒播放答案音频
                if (isAutoPlaying) {
                    // Only the showQuestion path chains into the options: horn taps call
                    // stopAllAudio first, which clears isAutoPlaying.
                    autoPlayHandler?.postDelayed({
                        playAnswerAudiosWithExoPlayer(questionIndex)
                    }, 1000)
                }
                // 移除回调，避免影响其他音频播放
                ExoPlayerManager.removeCompletionCallback()
            }
        }
    }

    /**
     * 使用ExoPlayer依次播放所有答案音频
     */
    private fun playAnswerAudiosWithExoPlayer(questionIndex: Int) {
        // The index was captured when the question audio started.
        if (questionIndex >= challengeList.size) return
        val question = challengeList[questionIndex]
        val options = question.optionList
        // 按顺序依次播放所有答案音频
        playOptionsSequentiallyWithExoPlayer(questionIndex, options, 0)
    }

    /**
     * 使用ExoPlayer依次播放选项音频
     * @param questionIndex 问题索引
     * @param options 选项列表
     * @param optionIndex 当前播放的选项索引
     */
    private fun playOptionsSequentiallyWithExoPlayer(
        questionIndex: Int,
        options: List<ChallengeBean.OptionBean>,
        optionIndex: Int
    ) {
        // Checked at each step, so a chain step already running cannot play once auto playback has
        // been stopped.
        if (!isAutoPlaying) return
        // Past the last option the chain ends with nothing scheduled.
        if (optionIndex >= options.size) {
            // 所有选项播放完毕，自动播放结束
            return
        }
        // Example with three options that all have audio: option 0 plays, ends, and 1 s later
        // option 1 plays; after option 2 ends, index 3 equals the size and the chain stops.
        val option = options[optionIndex]
        if (option.optionAudioUrl.isNotEmpty()) {
            // Same player call as for the question audio, so the new source takes the place of
            // whatever was playing.
            ExoPlayerManager.playOnlineTwo(this, option.optionAudioUrl, false, true)
            // 显示选项提示音正在播放的动画
            showOptionSpeakerAnimation(optionIndex)
            // 设置完成回调
            ExoPlayerManager.setCompletionCallback {
                // 隐藏选项提示音正在播放的动画
                hideOptionSpeakerAnimation(optionIndex)
                // Removed before the next step is scheduled, so the next option installs the only
                // active callback.
                ExoPlayerManager.removeCompletionCallback()
                // 播放完成后，延迟播放下一个选项
                if (isAutoPlaying) {
                    // The same options list is passed on, so the chain keeps the question it
                    // started with.
                    autoPlayHandler?.postDelayed({
                        playOptionsSequentiallyWithExoPlayer(questionIndex, options, optionIndex + 1)
                    }, 1000)
                }

            }

        } else {
            // 如果当前选项没有音频，直接播放下一个
            if (isAutoPlaying) {
                // An option without audio is skipped after the same 1 s pause, with no animation
                // shown.
                autoPlayHandler?.postDelayed({
                    playOptionsSequentiallyWithExoPlayer(questionIndex, options, optionIndex + 1)
                }, 1000)
            }
        }
    }

    /**
     * 使用ExoPlayer播放选定选项的音频
     */
    fun playOptionAudioWithExoPlayer(questionIndex: Int, optionIndex: Int) {
        // Both indexes are checked because taps arrive from recycled rows.
        if (questionIndex >= challengeList.size) return
        val question = challengeList[questionIndex]
        if (optionIndex >= question.optionList.size) return
        val option = question.optionList[optionIndex]
        if (option.optionAudioUrl.isNotEmpty()) {
            // Plays one option only; unlike the chain, its callback just resets the animation.
            ExoPlayerManager.playOnlineTwo(this, option.optionAudioUrl, false, true)
            // 显示选项提示音正在播放的动画
            showOptionSpeakerAnimation(optionIndex)
            // 设置完成回调
            ExoPlayerManager.setCompletionCallback {
                // 隐藏选项提示音正在播放的动画
                hideOptionSpeakerAnimation(optionIndex)
                ExoPlayerManager.removeCompletionCallback()
            }
        }
    }

    /*
    * 停止所有音频播放，包括音频和视频
    * */
    fun stopAllAudio() {
        // The flag is cleared first so a callback or post that still runs cannot continue the
        // chain.
        isAutoPlaying = false // 停止自动播放
        // 停止ExoPlayer
        ExoPlayerManager.stop()
        // 移除完成回调
        ExoPlayerManager.removeCompletionCallback()
        // 清除所有定时器
        handler.removeCallbacksAndMessages(null)
        // 停止自动播放Handler
        autoPlayHandler?.removeCallbacksAndMessages(null)
        // 隐藏题目和选项的播放动画
        hideQuestionSpeakerAnimation()
        // Hides the animation on every option; rows without a view holder are skipped by the
        // helper.
        optionAdapter?.models?.forEachIndexed { index, _ ->
            hideOptionSpeakerAnimation(index)
        }
    }

    /**
     * 显示题目提示音正在播放的动画
    */
    private fun showQuestionSpeakerAnimation() {
        // Swaps the static horn for the playing animation; invisible keeps the layout space in
        // place.
        binding.ivQuestionHorn.invisible()
        binding.ivQuestionHornGif.visible()
    }

    /**
     * 隐藏题目提示音正在播放的动画
     */
    private fun hideQuestionSpeakerAnimation() {
        // Reverse of the show step; it is called on every stop, even when nothing was playing.
        binding.ivQuestionHorn.visible()
        binding.ivQuestionHornGif.invisible()
    }

    /**
     * 显示选项提示音正在播放的动画
     */
    private fun showOptionSpeakerAnimation(optionIndex: Int) {
        // Returns null for rows that are not laid out; then nothing changes, and a later bind
        // restores the default icons.
        val viewHolder = binding.mRv.findViewHolderForAdapterPosition(optionIndex)
        viewHolder?.itemView?.findViewById<ImageView>(R.id.ivItemHorn)?.invisible()
        viewHolder?.itemView?.findViewById<ImageView>(R.id.ivItemHornGif)?.visible()
    }

    /**
     * 隐藏选项提示音正在播放的动画
     */
    private fun hideOptionSpeakerAnimation(optionIndex: Int) {
        val viewHolder = binding.mRv.findViewHolderForAdapterPosition(optionIndex)
        viewHolder?.itemView?.findViewById<ImageView>(R.id.ivItemHorn)?.visible()
        viewHolder?.itemView?.findViewById<ImageView>(R.id.ivItemHornGif)?.invisible()
    }

    /**
     * 设置选项的初始状态，包括内容和样式
     */
    fun setOptionInitialState(
        optionBean: ChallengeBean.OptionBean,
        tvItemAnswer: TextView,
        viewItem: View,
        ivRightIcon: ImageView,
        ivItemHorn: ImageView,
        ivItemHornGif: ImageView
    ) {
        // Defaults are applied first because recycled rows may still carry an earlier row's
        // styling.
        tvItemAnswer.setTextColor(resources.getColor(R.color.color_333333))
        viewItem.setBackgroundResource(R.drawable.btn_question_select)
        ivItemHorn.setBackgroundResource(R.drawable.ic_guide_speaker)
        ivRightIcon.invisible()
        // In look mode the styling comes from the stored flags; in answer mode it comes from
        // comparing the option text with the current question's rightAnswers.
        if (isLook) {
            // 查看模式状态：根据用户选择和正确答案设置样式
                if (optionBean.isSelected) {
                    // In look mode the correct option is always shown with the correct style and a
                    // tick, whether or not it was picked, and a wrong pick also gets the cross.
                    if (optionBean.isCorrectAnswer) {
                        // 用户选择了正确答案：正确样式 + 对勾
                        viewItem.setBackgroundResource(R.drawable.btn_right_question_select)
                        ivItemHorn.setBackgroundResource(R.drawable.ic_right_speaker)
                        ivRightIcon.visible()
                        ivRightIcon.setBackgroundResource(R.drawable.ic_right)
                        tvItemAnswer.setTextColor(resources.getColor(android.R.color.white))
                        ivItemHornGif.safeLoad(this, R.raw.question_brown_icon_playing)
                    } else {
                        // 用户选择了错误答案：错误样式 + 叉号
                        viewItem.setBackgroundResource(R.drawable.btn_error_question_select)
                        ivItemHorn.setBackgroundResource(R.drawable.ic_error_speaker)
                        ivRightIcon.visible()
                        ivRightIcon.setBackgroundResource(R.drawable.ic_error)
                        tvItemAnswer.setTextColor(resources.getColor(android.R.color.white))
                        ivItemHornGif.safeLoad(this, R.raw.question_error_playing)
                    }
                } else if (optionBean.isCorrectAnswer) {
                    // 用户未选择，但这是正确答案：正确样式 + 对勾
                    viewItem.setBackgroundResource(R.drawable.btn_right_question_select)
                    ivItemHorn.setBackgroundResource(R.drawable.ic_right_speaker)
                    ivRightIcon.visible()
                    ivRightIcon.setBackgroundResource(R.drawable.ic_right)
                    tvItemAnswer.setTextColor(resources.getColor(android.R.color.white))
                    ivItemHornGif.safeLoad(this, R.raw.question_brown_icon_playing)
                } else {
                    // 用户未选择且不是正确答案：初始状态
                    ivItemHornGif.safeLoad(this, R.raw.question_withe_icon_playing)
                }
        } else {
            // 答题状态（当前模式）
                ivItemHornGif.safeLoad(this, R.raw.question_withe_icon_playing)
                // 选中状态显示对勾
                if (optionBean.isSelected && optionBean.option == challengeList[currentQuestionIndex].rightAnswers) {
                    // In answer mode an unselected row keeps the defaults;
                    // showCorrectAnswerForWrongSelection marks the correct option selected, so
                    // after a rebind it takes the correct style.
                    ivRightIcon.visible()
                    ivRightIcon.setBackgroundResource(R.drawable.ic_right)
                    tvItemAnswer.setTextColor(resources.getColor(android.R.color.white))
                }
                // 选中状态显示对勾和叉号
                if (optionBean.isSelected) {
                    // A selected wrong option gets the error background, the error speaker icon
                    // and the cross.
                    if (optionBean.option == challengeList[currentQuestionIndex].rightAnswers) {
                        // 正确答案：正确样式
                        viewItem.setBackgroundResource(R.drawable.btn_right_question_select)
                        ivItemHorn.setBackgroundResource(R.drawable.ic_right_speaker)
                        tvItemAnswer.setTextColor(resources.getColor(android.R.color.white))
                    } else {
                        // 错误答案：错误样式 + 叉号
                        viewItem.setBackgroundResource(R.drawable.btn_error_question_select)
                        ivItemHorn.setBackgroundResource(R.drawable.ic_error_speaker)
                        ivRightIcon.visible()
                        ivRightIcon.setBackgroundResource(R.drawable.ic_error)
                        tvItemAnswer.setTextColor(resources.getColor(android.R.color.white))
                    }
                }
        }
    }

    /**
     * 处理选项选择逻辑，包括记录答案和更新UI
     */
    fun handleOptionSelection(
        optionBean: ChallengeBean.OptionBean,
        tvItemAnswer: TextView,
        viewItem: View,
        ivRightIcon: ImageView,
        ivItemHorn: ImageView,
        position: Int
    ) {
        // Set first so horn taps are blocked while the feedback sound plays.
        isFinish = true
        val currentQuestion = challengeList[currentQuestionIndex]
        // Correctness is decided by comparing the option text with the question's rightAnswers
        // text.
        val isAnswerCorrect = optionBean.option == currentQuestion.rightAnswers
        // 记录用户答案
        val questionAnswer =
                QuestionAnswerDetailDTO(
                        questionId = currentQuestion.id,
                        aid = currentQuestion.aid,
                        answer = optionBean.option,
                        rightAnswer = currentQuestion.rightAnswers,
                        answerResult = if (isAnswerCorrect) 1 else -1
                )
        // 检查是否已经回答过这个问题，如果是则替换，否则添加
        if (userAnswerList.size > currentQuestionIndex) {
            // Records are kept in question order: with two records, answering index 2 appends a
            // third, while answering index 1 again would replace the second.
            userAnswerList[currentQuestionIndex] = questionAnswer
        } else {
            userAnswerList.add(questionAnswer)
        }
        // 判断答案正确性
        if (optionBean.option == challengeList[currentQuestionIndex].rightAnswers) {
            // Marking the model selected makes the tap guard ignore further taps and keeps the
            // style through rebinds.
            optionBean.isSelected = true
            ivRightIcon.visible()
            viewItem.setBackgroundResource(R.drawable.btn_right_question_select)
            ivRightIcon.setBackgroundResource(R.drawable.ic_right)
            ivItemHorn.setBackgroundResource(R.drawable.ic_right_speaker)
            tvItemAnswer.setTextColor(resources.getColor(android.R.color.white))
            // 播放选择正确的音频，播放完成后切换到下一题
            ExoPlayerManager.playOnline(this, "select_correct", true)
            // After the correct sound ends, the callback removes itself and moves on at once.
            ExoPlayerManager.setCompletionCallback {
                ExoPlayerManager.removeCompletionCallback()
                showNextQuestion()
            }
        } else {
            optionBean.isSelected = true
            ivRightIcon.visible()
            viewItem.setBackgroundResource(R.drawable.btn_error_question_select)
            ivItemHorn.setBackgroundResource(R.drawable.ic_error_speaker)
            ivRightIcon.setBackgroundResource(R.drawable.ic_error)
            tvItemAnswer.setTextColor(resources.getColor(android.R.color.white))
            // 播放选择错误的音频，播放完成后显示正确答案并切换到下一题
            ExoPlayerManager.playOnline(this, "select_incorrect", true)
            // After the wrong sound ends, the correct option is revealed and the next question
            // follows 1.5 s later.
            ExoPlayerManager.setCompletionCallback {
                ExoPlayerManager.removeCompletionCallback()
                showCorrectAnswerForWrongSelection(position)
                // Posted on handler rather than autoPlayHandler; stopAllAudio clears both, so
                // leaving in between cancels the move.
                handler.postDelayed({ showNextQuestion() }, 1500)
            }
        }
    }

    /**
     * 当选择错误答案时，显示正确选项为选中状态
     * @param wrongOptionIndex 错误选项的索引
     */
    private fun showCorrectAnswerForWrongSelection(wrongOptionIndex: Int) {
        // Returns silently when there is no adapter or model list.
        val adapter = optionAdapter ?: return
        // Edits a copy of the model list and then assigns it back.
        val models = adapter.models?.toMutableList() ?: return
        // 找到正确答案的索引
        val correctOptionIndex = models.indexOfFirst { item ->
            item is ChallengeBean.OptionBean && item.option == challengeList[currentQuestionIndex].rightAnswers
        }
        // indexOfFirst gives -1 when no option text matches rightAnswers, and then nothing
        // changes.
        if (correctOptionIndex >= 0 && correctOptionIndex < models.size) {
            // 更新数据模型，将正确选项设置为选中状态
            val correctOption = models[correctOptionIndex] as ChallengeBean.OptionBean
            // A copied model with isSelected set replaces the old one in the list given to the
            // adapter.
            models[correctOptionIndex] = correctOption.copy().apply {
                isSelected = true
            }
            // 更新适配器数据
            adapter.models = models
            // A full rebind restyles every row through setOptionInitialState.
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * 获取答题时长（秒）
     */
    private fun getChallengeDuration(): Long {
        // Whole seconds since initData in answer mode; integer division truncates, so 95,400 ms
        // gives 95.
        return (System.currentTimeMillis() - challengeStartTime) / 1000
    }

    // 提交挑战答题结果
    private fun submitChallengeResult() {
        // 提交挑战答题结果
        val totalCount = userAnswerList.size
        // Wrong answers are stored with answerResult -1, so only the 1 values count as right.
        val rightCount = userAnswerList.count { it.answerResult == 1 }
        // 计算实际答题的article数量（去重后的aid数量）
        val articleCount = userAnswerList.map { it.aid }.distinct().size
        // 计算实际答题时长（秒）
        val duration = getChallengeDuration()
        // duration is narrowed to Int; totalCount is the number of stored records, one per
        // answered question.
        val challengeData = hashMapOf(
            "articleCount" to articleCount,
            "duration" to duration.toInt(),
            "totalCount" to totalCount,
            "rightCount" to rightCount,
            "questionAnswerDetailList" to userAnswerList
        )
        // 调用直接上报答题记录接口
        Log.d("ChallengeActivity", "准备上报挑战答题结果，数据: ${challengeData}")
        // On success with an id the report screen opens for that id; in every case this screen
        // then finishes.
        viewModel.recordChallengeAnswerInfoDirect(challengeData) { success, challengeDetailId ->
            if (success && challengeDetailId != null) {
                // 上报成功，跳转到答题报告页面
                Log.d("ChallengeActivity", "挑战答题结果上报成功，challengeDetailId: $challengeDetailId")
                val intent = Intent(this, ChallengeReportActivity::class.java)
                intent.putExtra("challengeDetailId", challengeDetailId)
                startActivity(intent)
                // 关闭当前页面
                finish()
            } else {
                // 上报失败，关闭当前页面
                Log.e("ChallengeActivity", "挑战答题结果上报失败，success: $success, challengeDetailId: $challengeDetailId")
                finish()
            }
        }
    }

    /**
     * Touches that reach the activity itself also feed the detector in look mode; a fling handled
     * there returns true.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // 只有在查看模式下才处理手势
        if (isLook && ::gestureDetector.isInitialized) {
            // Short-circuits: the base handler runs only when the detector did not consume the
            // event.
            return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event)
        }
        return super.onTouchEvent(event)
    }

    /**
     * Answer mode asks before leaving because the answers are kept only in memory.
     */
    override fun onBackPressed() {
        // 查看模式下直接退出，不显示确认对话框
        if (isLook) {
            // Nothing is lost in look mode, so it closes without asking.
            finish()
            return
        }
        // 移除完成回调
        val pendingCallback = ExoPlayerManager.onCompletionCallback
        ExoPlayerManager.removeCompletionCallback()
        // The completion callback is removed first, so the end of the current sound does not start
        // the next step while the dialog is open. Staying (any close but 确定退出) hands it back, or
        // runs it at once if the sound ended meanwhile.
        CommonDialog(this, "还没有完成该环节，\n离开后答题进度会消失哦", "确定退出", "继续答题", true,
                { finish() },
                {}
        ).apply {
            // This listener runs on every kind of close; after the exit button isFinishing is
            // already true, so the callback is not restored.
            setOnDismissListener {
                if (!isFinishing) pendingCallback?.let {
                    if (ExoPlayerManager.exoPlayer?.playbackState == Player.STATE_ENDED) it()
                    else ExoPlayerManager.setCompletionCallback(it)
                }
            }
        }.show()
    }

    /**
     * Stops audio and clears every pending post so no delayed step touches the views after
     * destruction, then releases the shared player.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopAllAudio()
        ExoPlayerManager.releasePlayer()
    }

}
