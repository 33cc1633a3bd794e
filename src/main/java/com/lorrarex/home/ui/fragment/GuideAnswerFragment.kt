/*
 * Shows one multiple-choice question as a page of the host activity's ViewPager2, in guide mode
 * (the article's single question) or review mode (the question at pageIndex in the article's
 * question list). It reads its data from GuideAnswerActivity: articleDetail, answerList, aid,
 * readDetailId and readDuration. When the pager scrolls to this page, a delayed job plays the
 * question audio and then each option's audio in turn through ExoPlayerManager completion
 * callbacks, highlighting the option that is playing. Choosing an option stops all audio. In guide
 * mode it saves read progress and opens the full-text page after 4 s; in review mode a right
 * answer moves to the next page, and on the last page it posts the reading record and opens the
 * report. onStop cancels audio and the pending navigation, and onStart restarts that navigation.
 */
package com.lorrarex.home.ui.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import coil.load
import com.drake.brv.BindingAdapter
import com.drake.brv.annotaion.DividerOrientation
import com.drake.brv.utils.dividerSpace
import com.drake.brv.utils.grid
import com.drake.brv.utils.setup
import com.lorrarex.common.base.fragment.ZKBaseFragment
import com.lorrarex.common.utils.SPUtils
import com.lorrarex.common.utils.dp
import com.lorrarex.common.utils.gone
import com.lorrarex.common.utils.singleClick
import com.lorrarex.common.utils.toast
import com.lorrarex.common.utils.visible
import com.lorrarex.home.BR
import com.lorrarex.home.R
import com.lorrarex.home.bean.ArticleDetailBean
import com.lorrarex.home.bean.SaveReadInfo
import com.lorrarex.home.bean.updateLastSaveReadInfo
import com.lorrarex.home.databinding.FragmentGuideAnswerBinding
import com.lorrarex.home.databinding.ItemGuideOptionBinding
import com.lorrarex.home.ui.activity.GuideAnswerActivity
import com.lorrarex.home.ui.activity.ReadDetailActivity
import com.lorrarex.home.ui.activity.ReadReportActivity
import com.lorrarex.home.ui.viewmodel.HomeViewModel
import com.lorrarex.home.utils.ExoPlayerManager
import com.lorrarex.home.utils.asAccountAssociatedSPKey
import com.lorrarex.home.utils.isPad
import com.lorrarex.home.utils.safeLoad
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 向导页面Fragment
 */
class GuideAnswerFragment : ZKBaseFragment<FragmentGuideAnswerBinding, HomeViewModel>() {

    // 页面索引
    internal var pageIndex: Int = 0

    // 总页数
    private var totalPage: Int = 0

    // 页面类型：1 向导页，2 复习页
    private var pageType: Int = GUIDE_PAGE

    /**
     * Taken from the host activity in initData; this page both listens to the host's pager and
     * moves it forward.
     */
    private lateinit var viewPager2: ViewPager2
    private lateinit var hostActivity: GuideAnswerActivity
    /**
     * Holds the 1 s gap between the end of the question audio and the start of the option chain;
     * stopAllAudio cancels it so a stopped chain cannot start later.
     */
    private var audioPlayChainJob: Job? = null
    /**
     * Kept so onStop can cancel the pending navigation and onStart can tell that it needs to start
     * again.
     */
    private var delayedNavJob: Job? = null
    // Unregistered in onDestroyView, so a page fragment that is gone no longer reacts to scrolls.
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null
    /**
     * Set once an answer is final (any guide choice, or a right review choice); after that,
     * speaker taps and option taps do nothing.
     */
    private var isFinish = false
    /**
     * Set by the first tap on any option, even a repeated one; from then on the automatic question
     * and option playback neither starts nor continues.
     */
    private var isSelectAny = false

    // 当前页的选项数据
    private var currentOptionList: MutableList<ArticleDetailBean.Option> = mutableListOf()

    /**
     * Assigned in initOptionsRecycler; the highlight helpers use it to refresh the rows.
     */
    private var adapter: BindingAdapter? = null

    override fun initContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): Int {
        return R.layout.fragment_guide_answer
    }

    override fun initVariableId(): Int {
        return BR.viewModel
    }

    /**
     * The order matters: the arguments and the host must be read first, because the callback, page
     * info and option list all use hostActivity and pageType. Without arguments the page falls
     * back to index 0, total 0 and guide mode.
     */
    override fun initData() {
        arguments?.let {
            pageIndex = it.getInt(ARG_PAGE_INDEX, 0)
            totalPage = it.getInt(ARG_TOTAL_PAGE, 0)
            pageType = it.getInt(ARG_PAGE_TYPE, GUIDE_PAGE)
        }
        // The cast means this fragment only works inside GuideAnswerActivity; any other host
        // throws ClassCastException here.
        hostActivity = mActivity as GuideAnswerActivity
        viewPager2 = hostActivity.viewPage2

        initViewPagerCallback()
        initPageInfo(binding)
        initOptionsRecycler(binding)
    }

    companion object {
        private const val ARG_PAGE_INDEX = "page_index"
        private const val ARG_PAGE_TYPE = "page_type"
        private const val ARG_TOTAL_PAGE = "total_page"
        private const val GUIDE_PAGE = 1
        private const val REVIEW_PAGE = 2

        /**
         * The values go into the arguments Bundle rather than fields, so initData can still read
         * them after the system re-creates the fragment.
         */
        fun newInstance(pageType: Int, pageIndex: Int, totalPage: Int): GuideAnswerFragment {
            return GuideAnswerFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_PAGE_INDEX, pageIndex)
                    putInt(ARG_PAGE_TYPE, pageType)
                    putInt(ARG_TOTAL_PAGE, totalPage)
                }
            }
        }
    }

    /**
     * 初始化页面信息
     */
    private fun initPageInfo(binding: FragmentGuideAnswerBinding) {
        // 设置标题
        binding.tvTitle.text = hostActivity.articleDetail?.title ?: ""
        // Guide mode shows the article's own question. Review mode shows the question at
        // pageIndex, or empty text when that index has no question.
        binding.tvOptionTitle.text = if (isGuidePage()) {
            hostActivity.articleDetail?.questionContent ?: ""
        } else {
            currentQuestion()?.content ?: ""
        }

        val pgImg = if (isGuidePage()) {
            R.drawable.ic_level_progress_1
        } else {
            R.drawable.ic_level_progress_3
        }

        // 显示引导提示或进度
        if (isReviewPage()) {
            // Review pages replace the tip with a counter; for example, pageIndex 2 with totalPage
            // 5 shows 3/5.
            binding.tvGuideTip.gone()
            binding.tvProgress.visible()
            binding.tvProgress.text = "${pageIndex + 1}/${totalPage}"
        }

        binding.ivProgress.setImageResource(pgImg)
        initProgressHotArea(binding)

        // 设置语音播放按钮
        binding.ivTitleSpeaker.singleClick {
            if (isFinish) {
                return@singleClick
            }
            // Stops whatever is playing, including the automatic chain, before the title audio
            // starts.
            stopAllAudio()
            val titleAudio = if (isGuidePage()) {
                hostActivity.articleDetail?.questionAudio
            } else {
                currentQuestion()?.contentAudio
            }
            if (!titleAudio.isNullOrBlank()) {
                if (isFinish) {
                    return@singleClick
                }
                binding.ivTitleSpeaker.safeLoad(mActivity, R.raw.question_playing)
                ExoPlayerManager.playOnline(mActivity, titleAudio)
                // A manual tap only resets the icon when the audio ends; unlike the automatic
                // path, it does not go on to the options.
                ExoPlayerManager.setCompletionCallback {
                    // 恢复默认图标（干净静态图）
                    binding.ivTitleSpeaker.load(R.drawable.ic_guide_speaker_false)
                }
            }
        }
    }

    /**
     * On guide pages the step buttons do nothing. On review pages they leave this screen, either
     * restarting GuideAnswerActivity in guide mode or opening the reading page. The bindings are
     * nullable, so layouts without these buttons skip them.
     */
    private fun initProgressHotArea(binding: FragmentGuideAnswerBinding) {
        if (isGuidePage()) {
            binding.btnStepGuide?.isClickable = false
            binding.btnStepRead?.isClickable = false
        } else {
            if (isReviewPage()) {
                binding.btnStepGuide?.isClickable = true
                binding.btnStepGuide?.singleClick {
                    activity?.let { act ->
                        val intent = Intent(act, GuideAnswerActivity::class.java)
                        intent.putExtra("page_type", GUIDE_PAGE)
                        intent.putExtra("aid", hostActivity.aid)
                        act.startActivity(intent)
                        act.finish()
                    }
                }
                binding.btnStepRead?.isClickable = true
                binding.btnStepRead?.singleClick {
                    activity?.let { act ->
                        val intent = Intent(mActivity, ReadDetailActivity::class.java)
                        intent.putExtra("aid", hostActivity.aid)
                        intent.putExtra("readDetailId", hostActivity.readDetailId)
                        act.startActivity(intent)
                        act.finish()
                    }
                }
            }
        }
    }

    /**
     * 初始化选项
     */
    private fun initOptionsRecycler(binding: FragmentGuideAnswerBinding) {
        // Three-column grid, with 32 dp of vertical spacing on tablets and 20 dp otherwise.
        binding.rvOptions.grid(3).dividerSpace(if (isPad()) 32.dp else 20.dp, DividerOrientation.VERTICAL)
            .setup {
                addType<ArticleDetailBean.Option> { R.layout.item_guide_option }
                onBind {
                    val model = getModel<ArticleDetailBean.Option>()
                    bindOption(this, model, layoutPosition)
                }
            }.let { bindingAdapter ->
                if (isGuidePage()) {
                    // toMutableList makes a new list, but the Option objects are the same ones
                    // held in articleDetail, so isPlaying and isSelect set through either list
                    // show up in the rows.
                    currentOptionList = hostActivity.articleDetail?.optionList?.toMutableList() ?: mutableListOf()
                } else {
                    currentOptionList = currentQuestion()?.optionList?.toMutableList() ?: mutableListOf()
                }
                bindingAdapter.models = currentOptionList
                adapter = bindingAdapter
            }
    }

    /**
     * 初始化ViewPager滑动回调
     */
    private fun initViewPagerCallback() {
        // onPageScrolled reports the leftmost visible page and can fire many times during a
        // scroll, and each call where that page is this one schedules its own delayed playback.
        viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                if (position == pageIndex) {
                    schedulePlayQuestionAndOptions()
                }
            }
        }.also { pageChangeCallback = it })
    }

    /**
     * 延迟1s后播放问题音频
     */
    private fun schedulePlayQuestionAndOptions() {
        // The check is repeated after the delay because an option may be tapped during the wait.
        if (isSelectAny) return
        lifecycleScope.launch {
            delay(1000)
            // Within the second the host may have finished or the fragment may have been detached,
            // and without article data there is nothing to play.
            if (!isFragmentActive() || hostActivity.articleDetail == null) return@launch
            if (isSelectAny) return@launch
            playQuestionThenOptions()
        }
    }

    /**
     * 播问题音频，完成后依次播报每个选项音频
     */
    private fun playQuestionThenOptions() {
        val questionAudioUrl: String? = if (isGuidePage()) {
            hostActivity.articleDetail?.questionAudio
        } else {
            currentQuestion()?.contentAudio
        }
        // Without question audio the option chain never starts either, because it is only launched
        // from this completion callback.
        if (questionAudioUrl.isNullOrBlank()) return
        if (isSelectAny) return

        ExoPlayerManager.playOnline(mActivity, questionAudioUrl)
        binding.ivTitleSpeaker.safeLoad(mActivity, R.raw.question_playing)
        ExoPlayerManager.setCompletionCallback {
            // 恢复默认图标（干净静态图）
            binding.ivTitleSpeaker.load(R.drawable.ic_guide_speaker_false)
            // The question's callback is removed before the chain begins, and the chain then
            // installs its own callback for each option.
            ExoPlayerManager.removeCompletionCallback()
            // 问题音频完成后，延时1s，开始播放选项
            audioPlayChainJob?.cancel()
            audioPlayChainJob = lifecycleScope.launch {
                delay(1000)
                playOptionAudiosSequentially()
            }
        }
    }

    /**
     * Recurses through completion callbacks: when option index finishes, index + 1 plays. With 3
     * options it plays 0, 1 and 2; index 3 is then out of range and all highlights are cleared.
     */
    private fun playOptionAudiosSequentially(index: Int = 0) {
        val audios = currentOptionList.map { it.optionAudioUrl }
        if (index < 0 || index > audios.size - 1) {
            allOptionNoPlaying()
            return
        }
        // A tap during the chain stops it here, at the next step; the tap path also stops the
        // audio that is currently playing.
        if (isSelectAny) return

        markPlayingOption(index)
        ExoPlayerManager.playOnline(mActivity, audios[index])
        ExoPlayerManager.setCompletionCallback {
            ExoPlayerManager.removeCompletionCallback()
            playOptionAudiosSequentially(index + 1)
        }
    }

    /**
     * Clears isPlaying on the source options. Passing false skips the refresh, but every call here
     * uses the default.
     */
    private fun allOptionNoPlaying(immediate: Boolean = true) {
        if (isGuidePage()) {
            hostActivity.articleDetail?.optionList?.forEach { it.isPlaying = false }
        } else {
            currentQuestion()?.optionList?.forEach { it.isPlaying = false }
        }
        if (immediate) adapter?.notifyDataSetChanged()
    }

    /**
     * Only the option at playingIndex is marked; an index past the end clears them all.
     */
    private fun markPlayingOption(playingIndex: Int) {
        if (isGuidePage()) {
            hostActivity.articleDetail?.optionList?.forEachIndexed { i, option -> option.isPlaying = (i == playingIndex) }
        } else {
            currentQuestion()?.optionList?.forEachIndexed { i, option -> option.isPlaying = (i == playingIndex) }
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * 绑定选项数据
     */
    private fun bindOption(holder: BindingAdapter.BindingViewHolder, model: ArticleDetailBean.Option, position: Int) {
        holder.getBinding<ItemGuideOptionBinding>().apply {
            // 设置选项文字
            tvContent.text = model.option

            // 设置播放图标
            val speakerIcon: Int
            // A playing row shows an animated resource, with a different one for a selected
            // option. Background and text color are set only in the branch that is not playing, so
            // a playing row keeps the look it had last.
            if (model.isPlaying) {
                speakerIcon = if (model.isSelect) {
                    R.raw.select_option_playing
                } else {
                    R.raw.question_playing
                }
                ivSpeaker.safeLoad(mActivity, speakerIcon)
            } else {
                speakerIcon = if (model.isSelect) {
                    R.drawable.ic_guide_speaker_true
                } else {
                    R.drawable.ic_guide_speaker_false
                }
                val iconBg = if (model.isSelect) {
                    R.drawable.bg_guide_option_true
                } else {
                    R.drawable.bg_guide_option_false
                }
                val txtColor = if (model.isSelect) {
                    "#FBE4BC"
                } else {
                    "#524536"
                }
                // 设置播放图标
                ivSpeaker.setImageResource(speakerIcon)
                // 设置选项背景
                clOptionBg.background = ContextCompat.getDrawable(requireContext(), iconBg)
                // 设置文字颜色
                tvContent.setTextColor(Color.parseColor(txtColor))
            }
            // 真题迭代页处理对错样式
            if (isReviewPage()) {
                // Each review row is marked right or wrong by comparing its text with
                // rightAnswers; the mark is shown only when the row is selected.
                handleReviewOption(model, this)
            }
            if (isReviewPage() && model.isSelect) {
                ivAnswerState.visible()
            } else if (isReviewPage()) {
                // INVISIBLE keeps the space of the mark, so selected and unselected review rows
                // stay aligned; guide rows remove it with gone.
                ivAnswerState.visibility = View.INVISIBLE
            } else {
                ivAnswerState.gone()
            }
            // 绑定点击语音事件
            ivSpeaker.singleClick {
                if (isFinish) {
                    return@singleClick
                }
                stopAllAudio()

                // Only this row is marked, because stopAllAudio has just cleared all the others.
                model.isPlaying = true
                holder.adapter?.notifyItemChanged(position)

                ExoPlayerManager.playOnline(mActivity, model.optionAudioUrl)
                // 播放结束后恢复选项状态
                ExoPlayerManager.setCompletionCallback {
                    model.isPlaying = false
                    holder.adapter?.notifyItemChanged(position)
                    ExoPlayerManager.removeCompletionCallback()
                }
            }
            // 选项点击交由统一处理
            holder.itemView.singleClick {
                onOptionClicked(model, position)
            }
        }
    }

    /**
     * isSelectAny is set before the guards, so even a tap on an option already chosen, or after
     * the answer is final, still halts the automatic playback.
     */
    private fun onOptionClicked(model: ArticleDetailBean.Option, position: Int) {
        isSelectAny = true
        if (model.isSelect) {
            return
        }
        if (isFinish) {
            return
        }

        // Guide mode becomes final on the first choice. Review mode stays open until the right
        // option is chosen, so wrong choices stay selected and several options can end up
        // selected.
        if (isGuidePage()) {
            isFinish = true
            selectOptionForGuide(model, position)
        } else {
            selectOptionForReview(model, position)
        }
    }

    /** 点击选项（向导页，单次选择） */
    private fun selectOptionForGuide(model: ArticleDetailBean.Option, position: Int) {
        val curSelected = currentOptionList.indexOfFirst { it.isSelect }
        if (curSelected != -1 && curSelected != position) {
            // 与先前选中不同，先取消旧的
            currentOptionList[curSelected].isSelect = false
            adapter?.notifyItemChanged(curSelected)
        }
        model.isSelect = true
        adapter?.notifyItemChanged(position)

        stopAllAudio()
        // Every guide choice plays the "select_correct" sound, because guide mode has no wrong
        // answer.
        ExoPlayerManager.playOnline(mActivity, "select_correct", true)

        navigateAfterDelay()
    }

    private fun selectOptionForReview(model: ArticleDetailBean.Option, position: Int) {
        model.isSelect = true
        adapter?.notifyItemChanged(position)
        handleReviewAnswer(model)
    }

    /** 真题迭代答题 */
    private fun handleReviewAnswer(model: ArticleDetailBean.Option) {
        stopAllAudio()
        val question = currentQuestion()
        // Expects answerList to have an entry for every page index.
        val answer = hostActivity.answerList[pageIndex]
        // An answer counts as right only when the option text exactly matches rightAnswers.
        if (question?.rightAnswers == model.option) {
            // 答案正确
            isFinish = true
            ExoPlayerManager.playOnline(mActivity, "select_correct", true)
            ExoPlayerManager.setCompletionCallback {
                ExoPlayerManager.removeCompletionCallback()
                // On the last page the 4 s navigation posts the record. On other pages, once the
                // sound ends, the page waits 2 s and moves the pager on, and that page's own
                // scroll callback then starts its playback.
                if (pageIndex == totalPage - 1) {
                    navigateAfterDelay()
                } else {
                    lifecycleScope.launch {
                        delay(2000)
                        if (!isFragmentActive()) return@launch
                        viewPager2.setCurrentItem(pageIndex + 1)
                    }
                }
            }
        } else {
            // 答案错误
            hostActivity.answerList[pageIndex] = answer.copy(errorCount = answer.errorCount + 1)
            ExoPlayerManager.playOnline(mActivity, "select_incorrect", true)
        }
    }

    private fun navigateAfterDelay() {
        if (isGuidePage()) {
            // In guide mode the read info is handed over at once, before the wait, so it happens
            // even if the page is left during the delay.
            updateLastSaveReadInfo(
                SaveReadInfo(
                    hostActivity.aid, hostActivity.readDetailId, 0L, hostActivity.readDuration, 2
                )
            )
        }
        // onStart relaunches this job if onStop cancelled it; that runs the whole method again,
        // including the guide-mode save.
        delayedNavJob = lifecycleScope.launch {
            delay(4000)
            if (!isFragmentActive()) return@launch
            if (isGuidePage()) {
                // 向导页跳转到全文页
                mActivity.finish()
                val intent = Intent(mActivity, ReadDetailActivity::class.java)
                intent.putExtra("aid", hostActivity.aid)
                intent.putExtra("readDetailId", hostActivity.readDetailId)
                startActivity(intent)
            } else if (isReviewPage()) {
                postReadInfo()
            }
        }
    }

    /**
     * The loading dialog is dismissed in both callbacks. On success, the account-keyed last-read
     * flag and info are cleared and this screen is replaced by the report. On failure, only a
     * toast is shown and the page stays.
     */
    private fun postReadInfo() {
        showDialog()
        // The "errorCount" entry carries the whole answerList, holding each page's count.
        val map = hashMapOf<String, Any>(
            "aid" to hostActivity.aid,
            "readDetailId" to hostActivity.readDetailId,
            "errorCount" to hostActivity.answerList,
            "wordNum" to (hostActivity.articleDetail?.wordNum ?: 0),
            "duration" to hostActivity.readDuration
        )
        viewModel.recordReportRead(map, {
            SPUtils.putBooleanSp(asAccountAssociatedSPKey("checkLastRead"), false)
            SPUtils.putStringSp(asAccountAssociatedSPKey("lastReadInfo"), "")
            dismissDialog()
            // 跳转到绘制读取报告页面
            mActivity.finish()
            val intent = Intent(mActivity, ReadReportActivity::class.java)
            intent.putExtra("aid", hostActivity.aid)
            intent.putExtra("readDetailId", hostActivity.readDetailId)
            startActivity(intent)
        }, {
            dismissDialog()
            toast("网络或接口异常，稍后再试")
        })
    }

    /** 处理复习页选项样式 */
    private fun handleReviewOption(model: ArticleDetailBean.Option, optionBinding: ItemGuideOptionBinding) {
        val question = currentQuestion()
        if (question?.rightAnswers != model.option) {
            optionBinding.ivAnswerState.setImageResource(R.drawable.ic_option_error)
        } else {
            optionBinding.ivAnswerState.setImageResource(R.drawable.ic_option_correct)
        }
    }

    // ---------------- 工具方法 ----------------

    private fun currentQuestion(): ArticleDetailBean.Question? {
        // Returns null when there is no article or question list, or when pageIndex lies outside
        // the list.
        val list = hostActivity.articleDetail?.questionList ?: return null
        return if (pageIndex in list.indices) list[pageIndex] else null
    }

    private fun isGuidePage(): Boolean = pageType == GUIDE_PAGE
    private fun isReviewPage(): Boolean = pageType == REVIEW_PAGE

    // 宿主活动与片段是否仍存活
    private fun isFragmentActive(): Boolean {
        // Used after each delay, so a coroutine that wakes after the host has closed does nothing.
        return mActivity != null && !mActivity.isFinishing && !mActivity.isDestroyed && isAdded
    }

    /**
     * The icon is reset and the highlights cleared first, then the player is stopped, its callback
     * removed and any pending chain cancelled.
     */
    private fun stopAllAudio() {
        // 恢复默认题目图标（干净静态图）
        binding.ivTitleSpeaker.load(R.drawable.ic_guide_speaker_false)

        // 所有选项脱离播放状态，立即刷新一次（UI 立刻生效）
        allOptionNoPlaying()

        ExoPlayerManager.stop()
        ExoPlayerManager.removeCompletionCallback()
        audioPlayChainJob?.cancel()
    }

    /**
     * Leaving the screen silences the page and holds back the pending navigation.
     */
    override fun onStop() {
        stopAllAudio()
        delayedNavJob?.cancel()
        super.onStop()
    }

    /** A navigation that onStop cancelled starts its wait again when the page is back. */
    override fun onStart() {
        super.onStart()
        // Only a cancelled job restarts, with a full new 4 s wait; a job that already finished is
        // not cancelled, so it does not run again.
        if (delayedNavJob?.isCancelled == true) navigateAfterDelay()
    }

    override fun onDestroyView() {
        // Unregistering keeps a page whose view is gone from scheduling playback when the host's
        // pager scrolls.
        pageChangeCallback?.let { viewPager2.unregisterOnPageChangeCallback(it) }
        super.onDestroyView()
    }
}
