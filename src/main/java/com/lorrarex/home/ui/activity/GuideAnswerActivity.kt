/*
 * Shows the guide or review questions for one article in a pager that only code can move. initData
 * reads the intent extras, may take aid and ids from the last saved reading record, and saves the
 * record again. Guide mode with no readDetailId first reports the read to get one, then loads the
 * article detail. When the detail arrives, bindObs loads the cover and fills fragments and
 * answerList for the page type, and initPage attaches them. Leaving needs confirmation, and the
 * ExoPlayerManager player follows the activity lifecycle.
 */
package com.lorrarex.home.ui.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import coil.Coil
import coil.request.ImageRequest
import com.lorrarex.common.base.activity.ZKBaseActivity
import com.lorrarex.common.ext.observeState
import com.lorrarex.common.utils.SPUtils
import com.lorrarex.common.utils.singleClick
import com.lorrarex.common.utils.toast
import com.lorrarex.home.BR
import com.lorrarex.home.R
import com.lorrarex.home.bean.ArticleDetailBean
import com.lorrarex.home.bean.SaveReadInfo
import com.lorrarex.home.bean.lastSaveReadInfo
import com.lorrarex.home.bean.post.GuideAnswerErrorCount
import com.lorrarex.home.bean.updateLastSaveReadInfo
import com.lorrarex.home.databinding.ActivityGuideAnswerBinding
import com.lorrarex.home.ui.adapter.SQFragmentStateAdapter
import com.lorrarex.home.ui.dialog.CommonDialog
import com.lorrarex.home.ui.fragment.GuideAnswerFragment
import com.lorrarex.home.ui.service.AudioPlayServiceManager
import com.lorrarex.home.ui.viewmodel.HomeViewModel
import com.lorrarex.home.utils.ExoPlayerManager
import com.lorrarex.home.utils.asAccountAssociatedSPKey

class GuideAnswerActivity : ZKBaseActivity<ActivityGuideAnswerBinding, HomeViewModel>() {
    var aid = 0
    var readDetailId = 0
    var readDuration = 0
    lateinit var viewPage2: ViewPager2
    var articleDetail: ArticleDetailBean? = null
    var currentPageType = PAGE_TYPE_GUIDE // 当前引导页面是以导读页还是回顾页形式显示，1导读页，2回顾页
    private val fragments: MutableList<Fragment> = mutableListOf()
    /**
     * Holds one GuideAnswerErrorCount per page: each question's id in review mode, or a single
     * entry with id 0 in guide mode.
     */
    var answerList: MutableList<GuideAnswerErrorCount> = mutableListOf()
    override fun initContentView(savedInstanceState: Bundle?): Int =
        R.layout.activity_guide_answer

    override fun initVariableId(): Int = BR.viewModel

    override fun initData() {
        aid = intent.getIntExtra("aid", 0)
        readDetailId = intent.getIntExtra("readDetailId", 0)
        readDuration = intent.getIntExtra("readDuration", 0)
        currentPageType = intent.getIntExtra("page_type", PAGE_TYPE_GUIDE)
        viewPage2 = binding.viewPage
        // Runs before the aid check so a saved record can supply the aid when the intent carries
        // none, e.g. intent aid 0 and saved aid 42 continues with 42.
        loadSaveReadInfo()
        if (aid == 0) {
            toast("该故事正在调整，请稍后重试")
            finish()
            return
        }
        if (AudioPlayServiceManager.isPlaying()) {
            //音频在播放就暂停
            AudioPlayServiceManager.pause()
        }
        binding.ivBack.singleClick {
            onBackPressed()
        }
        //导读页缺少readDetailId时，先通过接口获取readDetailId，再加载故事详情
        showDialog()
        if (currentPageType == PAGE_TYPE_GUIDE && readDetailId == 0) {
            viewModel.recordReportRead(aid, {
                readDetailId = it.data
                updateSaveReadInfo(readDetailId)
                viewModel.getArticleDetail(aid)
            }, {
                dismissDialog()
                toast("网络异常，获取故事详情失败")
                finish()
            })
        } else {
            updateSaveReadInfo()
            viewModel.getArticleDetail(aid)
        }
        bindObs()
    }

    private fun loadSaveReadInfo() {
        // Set true on every entry; only the confirmed exit in onBackPressed sets it false.
        SPUtils.putBooleanSp(asAccountAssociatedSPKey("checkLastRead"), true)
        val info = lastSaveReadInfo ?: return
        // A saved record is used only when the intent gave no aid or the same aid; intent aid 7
        // with saved aid 9 returns here and keeps the intent values.
        if (aid != 0 && aid != info.aid) return
        aid = info.aid
        readDetailId = info.readDetailId
        readDuration = info.readDuration
    }

    /**
     * A non-null mReadDetailId replaces the field in the saved record; the fifth argument is 1 in
     * guide mode and 3 otherwise.
     */
    fun updateSaveReadInfo(mReadDetailId: Int? = null) {
        val newInfo = SaveReadInfo(
            aid,
            mReadDetailId ?: readDetailId,
            0L,
            readDuration,
            if (currentPageType == PAGE_TYPE_GUIDE) 1 else 3,
        )
        updateLastSaveReadInfo(newInfo)
    }

    private fun bindObs() {
        observeState(viewModel.articleDetailData) {
            onSuccess { bean ->
                dismissDialog()
                articleDetail = bean
                val ivCover = binding.ivCover
                Coil.imageLoader(ivCover.context).enqueue(
                    ImageRequest.Builder(ivCover.context)
                        .data(bean.imgList?.firstOrNull())
                        .target(ivCover)
                        .build()
                )
                // A page type other than 1 or 2 builds no fragments, so initPage finishes the
                // activity.
                if (currentPageType == PAGE_TYPE_GUIDE) {
                    loadGuideView(bean)
                } else if (currentPageType == PAGE_TYPE_REVIEW) {
                    loadReviewView(bean)
                }
                initPage(binding)
            }
            onFailed { e ->
                dismissDialog()
                toast("网络异常，获取故事详情失败")
                finish()
            }
        }
    }

    fun loadReviewView(model: ArticleDetailBean) {
        fragments.clear()
        model.questionList.forEachIndexed { index, question ->
            val fragment =
                GuideAnswerFragment.newInstance(PAGE_TYPE_REVIEW, index, model.questionList.size)
            fragments.add(fragment)
            answerList.add(GuideAnswerErrorCount(question.id))
        }
    }

    fun loadGuideView(model: ArticleDetailBean) {
        fragments.clear()
        // Guide mode always has exactly one page: index 0 of a total of 1.
        fragments.add(GuideAnswerFragment.newInstance(PAGE_TYPE_GUIDE, 0, 1))
        answerList = mutableListOf(GuideAnswerErrorCount(0)) //导读页有一个
    }

    private fun initPage(activityBinding: ActivityGuideAnswerBinding) {
        // Also reached in review mode when the article has no questions.
        if (fragments.isEmpty()) {
            toast("网络异常，获取题目信息详情失败")
            finish()
            return
        }
        activityBinding.viewPage.adapter = SQFragmentStateAdapter(this, fragments)
        // Keeping every page offscreen keeps each fragment alive; with swiping disabled, only code
        // can change the page.
        activityBinding.viewPage.offscreenPageLimit = fragments.size
        activityBinding.viewPage.isUserInputEnabled = false
    }

    /**
     * 退出确认
     */
    override fun onBackPressed() {
        // super is not called, so back always goes through this dialog; "继续阅读" runs an empty
        // callback and stays.
        CommonDialog(this@GuideAnswerActivity, "还没有完成该环节，确认要离开吗？",
            "确定退出",
            "继续阅读",
            false,
            {
                SPUtils.putBooleanSp(asAccountAssociatedSPKey("checkLastRead"), false)
                finish()
            },
            {}).show()
    }

    override fun onResume() {
        super.onResume()
        // Playback is paused in onStop and resumed here, so it stops while the activity is hidden.
        ExoPlayerManager.resume()
    }

    override fun onStop() {
        ExoPlayerManager.pause()
        super.onStop()
    }

    override fun onDestroy() {
        // Releases the player when the activity is destroyed, after the pause in onStop.
        ExoPlayerManager.releasePlayer()
        super.onDestroy()
    }

    companion object {
        const val PAGE_INDEX = "page_index"
        const val TOTAL_PAGE = "total_page"
        /**
         * Same value as the "page_type" key read in initData.
         */
        const val PAGE_TYPE = "page_type"
        const val PAGE_TYPE_GUIDE = 1
        const val PAGE_TYPE_REVIEW = 2
    }
}
