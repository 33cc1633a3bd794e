/*
 * Builds the home screen: five tiles open their activities, animated backgrounds are loaded, and
 * the server answers drive the update check and a queue of startup dialogs. initData asks for
 * update info once, while onResume fetches the user detail every time the page comes back. Each
 * successful detail result stores the user, records phoneNum and calls loadAllDialog. That queues
 * the guide video request and then the last-reading prompt through DialogSortManager. The
 * guideVideoUri observer and the dialog buttons call next, proceed or abort on that manager, so
 * every queued step has to report back before the following one runs.
 */
package com.lorrarex.home.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import com.alibaba.fastjson.JSON
import com.azhon.appupdate.util.ApkUtil
import com.bumptech.glide.Glide
import com.lorrarex.common.base.fragment.ZKBaseFragment
import com.lorrarex.common.ext.observeState
import com.lorrarex.common.utils.DialogSortManager
import com.lorrarex.common.utils.SPUtils
import com.lorrarex.common.utils.singleClick
import com.lorrarex.core.log.ZKLog
import com.lorrarex.home.BR
import com.lorrarex.home.R
import com.lorrarex.home.bean.getLastSaveReadInfo
import com.lorrarex.home.databinding.FragmentHomeBinding
import com.lorrarex.home.ui.activity.ChapterListActivity
import com.lorrarex.home.ui.activity.GrowthRecordActivity
import com.lorrarex.home.ui.activity.GuideAnswerActivity
import com.lorrarex.home.ui.activity.KnowledgeChallengeActivity
import com.lorrarex.home.ui.activity.ReadDetailActivity
import com.lorrarex.home.ui.activity.ReadHistoryActivity
import com.lorrarex.home.ui.activity.TreasuryActivity
import com.lorrarex.home.ui.dialog.CommonDialog
import com.lorrarex.home.ui.dialog.GuideDialog
import com.lorrarex.home.ui.viewmodel.HomeViewModel
import com.lorrarex.home.utils.CommonUtils
import com.lorrarex.home.utils.asAccountAssociatedSPKey
import com.lorrarex.home.utils.webpSafeLoad

class HomeFragment : ZKBaseFragment<FragmentHomeBinding, HomeViewModel>() {
    /**
     * Holds the last reading prompt so that a later pass through handleReadHistoryDialog can
     * dismiss it while it is still showing. Because onResume refetches the detail, the queue can
     * run again while an earlier prompt is on screen.
     */
    private var readHistoryDialog: CommonDialog? = null
    /**
     * Filled from the detail response before loadAllDialog runs. showGuideVideo uses its text form
     * as the key for the guide-seen flag.
     */
    var phoneNum: String? = ""
    companion object {
        /**
         * The Bundle is empty, so the fragment reads no arguments.
         */
        fun newInstance(): HomeFragment {
            val args = Bundle()
            val fragment = HomeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun initContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): Int =
        R.layout.fragment_home

    override fun initVariableId(): Int = BR.viewModel

    /**
     * Runs once during setup, so the update request is made once per fragment and not on every
     * resume. singleClick wraps each tile's handler.
     */
    override fun initData() {
        viewModel.getUpdate(mActivity)
        binding.flReadHistory.singleClick {
            startActivity(
                Intent(
                    mActivity,
                    ReadHistoryActivity::class.java
                )
            )
        }
        binding.ivKnowledgeChallenge.singleClick {
            startActivity(
                Intent(
                    mActivity,
                    KnowledgeChallengeActivity::class.java
                )
            )
        }
        binding.ivListenTheater.singleClick {
            startActivity(
                Intent(
                    mActivity,
                    ChapterListActivity::class.java
                )
            )
        }
        binding.ivMyTreasure.singleClick {
            startActivity(
                Intent(
                    mActivity,
                    TreasuryActivity::class.java
                )
            )
        }
        binding.ivMyAchievement.singleClick {
            startActivity(
                Intent(
                    mActivity,
                    GrowthRecordActivity::class.java
                )
            )
        }
        // Starts the image loads after the click handlers are set.
        loadBackgroundAndAnimatedIcons()
    }

    override fun onCreateObserver() {
        observeState(viewModel.detailData) {
            onSuccess {
                // The user bean is saved and phoneNum is set before loadAllDialog, because
                // showGuideVideo reads phoneNum to build its flag key.
                SPUtils.putUserBean(it)
                phoneNum = it.phoneNumber
                loadAllDialog()
                // Reloads the header view after the new user bean has been written to SPUtils.
                binding.userInfoView.loadData()
            }
        }
        observeState(viewModel.guideVideoUri) {
            onSuccess {
                // A null uri means there is no video to play, so the queue moves on at once.
                if (it == null) {
                    DialogSortManager.next()
                    return@onSuccess
                }
                // The onDismiss callback advances the queue either after GuideDialog is shown or
                // at once when the video was already seen.
                showGuideVideo(it) {
                    DialogSortManager.next()
                }
            }
            // A failed video request must still advance the queue, or the reading prompt would
            // never come up.
            onFailed { DialogSortManager.next() }
        }
        observeState(viewModel.updateData) {
            onSuccess {
                // Compares the installed version code with the server's. For example, installed 5
                // against server 6 stores the JSON under "updateInfo", while server 5 or lower
                // writes an empty string.
                if (ApkUtil.getVersionCode(mActivity) < it.versionCode) {
                    SPUtils.putStringSp(
                        "updateInfo",
                        JSON.toJSONString(it)
                    )
                } else {
                    SPUtils.putStringSp(
                        "updateInfo",
                        ""
                    )
                }
                // This check reads only alertUpdate, not the version comparison above. A value of
                // 1 starts the update flow right away.
                if (it.alertUpdate == 1)
                    CommonUtils.startUpdate(
                        mActivity,
                        it
                    )
            }
            onFailed {
                // On failure any stored update info is blanked, so stale data is not left behind.
                SPUtils.putStringSp(
                    "updateInfo",
                    ""
                )
                ZKLog.e(
                    it.errorMsg.ifEmpty {
                        "系统更新弹窗存在问题"
                    }
                )
            }
        }
    }

    /**
     * 整合 ：引导视频、继续阅读 弹窗唤起逻辑
     * 目前这两个弹窗在调用的过程中，分别有着不同的唤起条件
     */
    fun loadAllDialog() {
        // When the activity is finishing, the request block returns before it adds any step.
        // Otherwise the guide video step is added before the reading prompt step, which sets the
        // order, and run() then starts the queue.
        DialogSortManager //弹窗优先级请理
            .request {
                //安全校验 , isFinishing ,避免页面销毁弹窗才唤起的问题
                if (isNotSafety())
                    return@request
                handleGuideVideo(this)
                handleReadHistoryDialog(this)
            }.run()

    }

    /**
     * [HomeFragment] 启动引导视频
     */
    private fun handleGuideVideo(sortManager: DialogSortManager) {
        sortManager.dialog {
            // This step only fires the request. The result reaches the guideVideoUri observer,
            // which shows the video and advances the queue.
            viewModel.getGuideVideo(1)
        }
    }

    /**
     * [HomeFragment]处理上次阅读进度唤起逻辑
     */
    private fun handleReadHistoryDialog(sortManager: DialogSortManager) {
        sortManager.dialog {
            // Both the flag and the saved progress use keys tied to the current account, so each
            // account keeps its own state.
            val lastReadKey = asAccountAssociatedSPKey("checkLastRead")
            val needToCheck = SPUtils.getBooleanSp(lastReadKey, false)
            val lastReadInfo = getLastSaveReadInfo()
            when {
                needToCheck -> {
                    readHistoryDialog?.let {
                        // Closes a prompt left over from an earlier run so that two are never
                        // stacked.
                        if (it.isShowing) {
                            it.dismiss()
                        }
                    }
                    // leftClick clears the saved progress and the check flag and lets the queue
                    // continue; rightClick stops the queue and opens the page that matches
                    // readProgress.
                    val dialog = CommonDialog(
                        mActivity,
                        content = "是否要继续阅读上次未完成的故事?",
                        leftText = "不再阅读",
                        rightText = "立即前往",
                        leftClick = { commonDialog ->
                            commonDialog.dismiss()
                            val lastReadInfoKey =
                                asAccountAssociatedSPKey("lastReadInfo")
                            // 不再阅读时清空数据
                            SPUtils.putStringSp(
                                lastReadInfoKey,
                                ""
                            )
                            SPUtils.putBooleanSp(
                                asAccountAssociatedSPKey("checkLastRead"),
                                false
                            )
                            //通知队列，继续下一个任务
                            proceed(sortManager)
                        },
                        rightClick = { commonDialog ->
                            // 弹窗打断队列
                            abort(sortManager)
                            commonDialog.dismiss()
                            when (lastReadInfo?.readProgress) {
                                // A readProgress of 1 reopens the guide questionnaire, 2 opens
                                // ReadDetailActivity and 3 opens the answer page in review mode. A
                                // null or any other value opens nothing, yet the queue has already
                                // been aborted.
                                1 -> { //问卷回答
                                    startActivity(
                                        Intent(
                                            mActivity,
                                            GuideAnswerActivity::class.java
                                        )
                                            .putExtra(
                                                "page_type",
                                                GuideAnswerActivity.PAGE_TYPE_GUIDE
                                            )
                                    )
                                }

                                2 -> {
                                    startActivity(
                                        Intent(
                                            mActivity,
                                            ReadDetailActivity::class.java
                                        )
                                    )
                                }

                                3 -> {
                                    startActivity(
                                        Intent(
                                            mActivity,
                                            GuideAnswerActivity::class.java
                                        )
                                            .putExtra(
                                                "page_type",
                                                GuideAnswerActivity.PAGE_TYPE_REVIEW
                                            )
                                    )
                                }
                            }

                        }
                    )
                    // The dialog is shown first and then stored in readHistoryDialog for the
                    // dismiss check on a later run.
                    dialog.show()
                    readHistoryDialog = dialog
                }
                //无需提示时通知队列，继续下一个任务
                else -> proceed(sortManager)
            }
        }


    }

    /**
     * [HomeFragment]处理引导视频标识操作，按照账号标识唤起引导视频
     */
    fun showGuideVideo(uri: String, onDismiss: () -> Unit) {
        // The guide plays at most once for each phone-number key. The seen flag is written before
        // the safety check, so returning there still counts the video as seen.
        if (!SPUtils.getBooleanSp(phoneNum.toString(), false)) {
            SPUtils.putBooleanSp(
                phoneNum.toString(),
                true
            )
            //安全校验，isFinishing ,避免页面销毁弹窗才唤起的问题
            if (isNotSafety()) return
            GuideDialog(mActivity, uri, onDismiss).show()
        } else {
            // When the video has already been seen, the callback runs at once, and in the observer
            // that advances the queue.
            onDismiss.invoke()
        }
    }

    //安全性判断
    private fun isNotSafety() = mActivity.isFinishing || mActivity.isDestroyed

    /**
     * The background is loaded through Glide, and each of the five tile overlays gets the same
     * aperture drawable through webpSafeLoad.
     */
    private fun loadBackgroundAndAnimatedIcons() {
        Glide.with(mActivity).load(R.drawable.bg_animated).into(binding.ivBackground)
        binding.ivReadHistoryAnimated.webpSafeLoad(mActivity, R.drawable.bg_aperture)
        binding.ivListenTheaterAnimated.webpSafeLoad(mActivity, R.drawable.bg_aperture)
        binding.ivKnowledgeChallengeAnimated.webpSafeLoad(mActivity, R.drawable.bg_aperture)
        binding.ivMyTreasureAnimated.webpSafeLoad(mActivity, R.drawable.bg_aperture)
        binding.ivMyAchievementAnimated.webpSafeLoad(mActivity, R.drawable.bg_aperture)
    }

    override fun onResume() {
        super.onResume()
        // Fetching the detail on every resume reruns the observer chain, including loadAllDialog,
        // each time the user comes back to this page.
        viewModel.getDetail()
    }
}
