/*
 * Shows a reading report for one story: the story id and read-record id come from the launching
 * intent, the story detail is loaded first, then the report, and the page is filled with time and
 * word counts. The two requests run one after the other through HomeViewModel's observed state. A
 * failure at either step dismisses the loading dialog, shows a toast and closes the screen. After
 * the report arrives, the buttons are wired and an egg dialog may open that leads to
 * TreasuryActivity, while sharing to WeChat reuses one lazily built dialog and the stored report.
 */
package com.lorrarex.home.ui.activity

import android.content.Intent
import android.os.Bundle
import com.lorrarex.common.base.activity.ZKBaseActivity
import com.lorrarex.common.ext.observeState
import com.lorrarex.common.utils.SPUtils
import com.lorrarex.common.utils.singleClick
import com.lorrarex.common.utils.toast
import com.lorrarex.home.BR
import com.lorrarex.home.R
import com.lorrarex.home.bean.ArticleDetailBean
import com.lorrarex.home.bean.ReportReadInfo
import com.lorrarex.home.databinding.ActivityReadReportBinding
import com.lorrarex.home.ui.dialog.EggDialog
import com.lorrarex.home.ui.dialog.WxShareDialog
import com.lorrarex.home.ui.viewmodel.HomeViewModel
import com.lorrarex.home.ui.widget.span.buildSpannableString
import com.lorrarex.home.utils.ShareToWxUtils

class ReadReportActivity :
    ZKBaseActivity<ActivityReadReportBinding, HomeViewModel>() {
    override fun initVariableId() = BR.viewModel
    private var shareDialog: WxShareDialog? = null

    /**
     * Defaults to 0 when the extra is missing; unlike aid, it is not checked before the report
     * request.
     */
    var readDetailId = 0

    private var aid = 0
    var articleDetailBean: ArticleDetailBean? = null
    var reportReadDetail: ReportReadInfo? = null

    override fun initContentView(savedInstanceState: Bundle?): Int = R.layout.activity_read_report

    override fun initData() {
        aid = intent.getIntExtra("aid", 0)
        readDetailId = intent.getIntExtra("readDetailId", 0)

        // An aid of 0 means the extra was absent, so the screen closes before any request is sent
        // or any observer is registered.
        if (aid == 0) {
            toast("该故事正在调整，请稍后重试")
            finish()
            return
        }
        binding.ivBack.singleClick {
            finish()
        }
        // The loading dialog opened here is closed by loadPageInfo or by either failure handler.
        showDialog()
        viewModel.getArticleDetail(aid)
        bindObs()
    }

    private fun bindObs() {
        observeState(viewModel.articleDetailData) {
            onSuccess {
                articleDetailBean = it
                // The report is requested only after the article detail succeeds, so
                // articleDetailBean is already set when loadEggInfo runs.
                viewModel.getReportReadDetail(readDetailId)
            }
            onFailed {
                dismissDialog()
                toast("网络异常，获取报告信息失败")
                finish()
            }
        }

        observeState(viewModel.reportReadDetailData) {
            onSuccess {
                reportReadDetail = it
                loadPageInfo(it)
                loadEggInfo()
            }
            onFailed {
                dismissDialog()
                toast("网络异常，获取报告信息失败")
                finish()
            }
        }

    }

    // Shows the egg dialog only on the first read of the story
    fun loadEggInfo() {
        articleDetailBean?.egg?.let {
            reportReadDetail?.let { report ->
                if (report.readCount == 1)
                    // The lambda's it is the egg.
                    EggDialog(this, it) { dialog ->
                        dialog.dismiss()
                        finish()
                        startActivity(Intent(this, TreasuryActivity::class.java).apply {
                            putExtra("eggId", it.id)
                            // With CLEAR_TOP plus SINGLE_TOP, if TreasuryActivity is already in
                            // the task, the activities above it are cleared and that instance
                            // receives the new intent instead of a new one being created.
                            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                        })
                    }.show()
            }
        }
    }

    fun loadPageInfo(info: ReportReadInfo) {
        dismissDialog()
        binding.tvTitle.text = "《${info.title}》"
        // Worked example: a duration of 3725 seconds gives 3725/3600 = 1 hour, 3725%3600 = 125 and
        // 125/60 = 2 minutes, and 3725%60 = 5 seconds.
        val hour = info.duration / 3600 // 计算小时
        val minute = info.duration % 3600 / 60  // 计算分钟
        val second = info.duration % 60 // 计算剩余秒数
        binding.tvReadDuration.buildSpannableString {
            addText(hour.toString()) { setColor("#D24F06") }
            addText("小时")
            addText(minute.toString()) { setColor("#D24F06") }
            addText("分")
            addText(second.toString()) { setColor("#D24F06") }
            addText("秒")
        }
        binding.tvReadWordCount.buildSpannableString {
            addText(info.wordNum.toString()) { setColor("#D24F06") }
            addText("个字")
        }

        // trimIndent drops the blank first and last lines of the raw string and its common indent,
        // so the tip is a single line.
        binding.tvTip.text =
            """
                小朋友，你已经累计阅读了${info.totalDuration.secondsToHMS(false)}， 阅读了${info.totalWordNum}个字了，继续加油呀
            """.trimIndent()

        // These four click handlers are set only here, so sharing and the navigation buttons do
        // nothing until the report has loaded.
        binding.ivShareReport.singleClick {
            showShareDialog()
        }
        binding.ivFinishRead.singleClick {
            finish()
        }
        binding.ivKnowledgeChallenge.singleClick {
            startActivity(Intent(mActivity, KnowledgeChallengeActivity::class.java))
            finish()
        }
        binding.ivMyAchievement.singleClick {
            startActivity(Intent(mActivity, GrowthRecordActivity::class.java))
            finish()
        }
    }


    private fun showShareDialog() {
        // The dialog is created on the first click and reused after that; its listeners dismiss it
        // through the field, which by then holds this same instance.
        if (null == shareDialog) {
            shareDialog = WxShareDialog(this@ReadReportActivity).apply {
                clickListener = object : WxShareDialog.ClickListener {
                    override fun onFriendClick() {
                        shareWxWeb(false)
                        shareDialog?.dismiss()
                    }

                    override fun onMomentClick() {
                        shareWxWeb(true)
                        shareDialog?.dismiss()
                    }
                }
                setOnDismissListener {
                }
            }
        }

        shareDialog?.show()
    }

    private fun shareWxWeb(isCircle: Boolean) {
        // Nothing is shared while the report is still null. onMomentClick passes true, which
        // becomes scene 1, and onFriendClick passes false, which becomes 0.
        reportReadDetail?.let {
            val shareUrl = it.shareUrl
            val cover = it.cover
            val userBean = SPUtils.getUserBean()
            val title = "今天${userBean?.nickName}阅读了历史故事《${it.title}》，一起来看看吧！"
            val content = ("我已经阅读了${it.readNum}个历史故事了，本次阅读时长为${it.duration.secondsToHMS(false)}")
            ShareToWxUtils.shareWebToWx(
                this@ReadReportActivity,
                if (isCircle) 1 else 0,
                shareUrl,
                cover,
                title,
                content
            )
        }
    }

    /**
     * Uses no zero padding, since %01d only guarantees one digit. For example, 125 with
     * showHourIfZero false gives "2分5秒", and 3725 gives "1小时2分5秒" whatever the flag is, because
     * its hour is above zero.
     */
    fun Int.secondsToHMS(showHourIfZero: Boolean = true): String {
        val hour = this / 3600
        val minute = this % 3600 / 60
        val second = this % 60
        return if (!showHourIfZero && hour <= 0) {
            String.format("%01d分%01d秒", minute, second)
        } else {
            String.format("%01d小时%01d分%01d秒", hour, minute, second)
        }
    }
}
