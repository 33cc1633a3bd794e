/*
 * Shows the result of one knowledge challenge: it reads a challenge detail id from the launching
 * intent, asks HomeViewModel for the record summary, and fills the counts, a running-total
 * sentence and a list of answered questions when challengeReportData reports success. A loading
 * dialog is shown before the request and dismissed in both the success and failure branches. Each
 * row opens GuideAnswerActivity for its question, and the header controls reopen this challenge
 * with isLook set, start a new challenge or close the screen.
 */
package com.lorrarex.home.ui.activity

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.util.Log
import com.drake.brv.BindingAdapter
import com.drake.brv.utils.linear
import com.drake.brv.utils.setup
import com.lorrarex.common.base.activity.ZKBaseActivity
import com.lorrarex.common.ext.observeState
import com.lorrarex.common.utils.singleClick
import com.lorrarex.common.utils.toast
import com.lorrarex.home.BR
import com.lorrarex.home.R
import com.lorrarex.home.bean.QuestionAnswerDetailVO
import com.lorrarex.home.databinding.ActivityChallengeReportBinding
import com.lorrarex.home.databinding.ItemKnowledgeChallengBinding
import com.lorrarex.home.ui.viewmodel.HomeViewModel

class ChallengeReportActivity : ZKBaseActivity<ActivityChallengeReportBinding, HomeViewModel>() {
    /**
     * Assigned only in initRv, and must be set before the observer's success branch assigns its
     * models.
     */
    lateinit var bindingAdapter: BindingAdapter
    /**
     * Stays -1 when the intent carries no id, and initData then skips loading, list setup and all
     * click wiring.
     */
    private var challengeDetailId = -1
    override fun initContentView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_challenge_report
    }

    override fun initVariableId(): Int {
        return BR.viewModel
    }

    override fun initData() {
        super.initData()
        challengeDetailId = intent.getIntExtra("challengeDetailId", -1)
        if (challengeDetailId != -1) {
            showDialog()
            viewModel.getRecordChallengeSummary(challengeDetailId)
            initRv()
            // Combines the underline flag with or, so any paint flags already set are kept.
            binding.tvLookCollection.paintFlags =
                binding.tvLookCollection.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            binding.tvLookCollection.singleClick {
                val intent = Intent(this@ChallengeReportActivity, ChallengeActivity::class.java)
                intent.putExtra("challengeDetailId", challengeDetailId)
                // Sends the same id with isLook set to true, unlike the continue button, which
                // starts ChallengeActivity with no extras.
                intent.putExtra("isLook", true)
                startActivity(intent)
            }
            binding.ivFinishChallenge.singleClick {
                finish()
            }
            binding.ivContinueChallenge.singleClick {
                startActivity(
                    Intent(
                        mActivity,
                        ChallengeActivity::class.java
                    )
                )
                // Closes this report after launching the new challenge, so the report is not left
                // beneath it on the back stack.
                finish()
            }
        }
    }

    override fun onCreateObserver() {
        super.onCreateObserver()
        observeState(viewModel.challengeReportData) {
            onSuccess {
                dismissDialog()
                bindingAdapter.models = it.questionAnswerDetailList
                binding.tvCurrentChallengeCount.setText(it.totalCount.toString())
                binding.tvAnswerCount.setText(it.rightCount.toString())
                // Null aggregate totals are shown as 0. For example, an aggregateCount of 12, an
                // aggregateArticleCount of 5 and an aggregateRightCount of 9 fill the three blanks
                // as 12, 5 and 9, in that order.
                binding.tvChallengeData.setText(
                    "小朋友，你已经累计挑战了" + (it.aggregateCount
                        ?: 0) + "道历史知识题，涉及历史知识" + (it.aggregateArticleCount
                        ?: 0) + "个，答对了" + (it.aggregateRightCount
                        ?: 0) + "道题目，继续加油哦!"
                )
            }
            onFailed {
                dismissDialog()
                toast("获取挑战报告失败")
            }

        }
    }

    private fun initRv() {
        bindingAdapter = binding.rvList.linear().setup {
            addType<QuestionAnswerDetailVO>(R.layout.item_knowledge_challeng)
            onBind {
                val model = getModel<QuestionAnswerDetailVO>()
                val position = adapterPosition
                getBinding<ItemKnowledgeChallengBinding>().apply {
                    tvTitle.setText(model.title)
                    // Rows are numbered from 1, so adapterPosition 0 shows 1.
                    tvIndex.setText((position + 1).toString())
                    // Only an answerResult equal to 1 counts as correct; null or any other value
                    // shows the error icon.
                    if (model.answerResult == null || model.answerResult != 1) {
                        ivState.setImageResource(R.drawable.ic_challenge_answer_error)
                    } else {
                        ivState.setImageResource(R.drawable.ic_challenge_answer_correctly)
                    }
                    ivInfo.singleClick {
                        Log.d("ChallengeReportActivity", "initRv: " + model.aid)
                        val intent =
                            Intent(this@ChallengeReportActivity, GuideAnswerActivity::class.java)
                        // Sends the row's aid to GuideAnswerActivity under the key aid.
                        intent.putExtra("aid", model.aid)
                        startActivity(intent)
                    }
                }
            }
        }
    }
}
