/*
 * Shows a paged list of collectible eggs. Obtained eggs show their cover and name, and open a
 * detail screen when tapped. Locked eggs show a lock background and open an unlock dialog instead.
 * The fields page and pageTotal hold the paging state; the arrow buttons and onResume use page to
 * request a list, and the eggListData observer fills the list and the page label. When launched
 * with an eggId, the detail response sets page first, then loads that page. The loading dialog
 * opened in initData closes only after a list succeeds.
 */
package com.lorrarex.home.ui.activity

import android.content.Intent
import android.os.Bundle
import com.drake.brv.BindingAdapter
import com.drake.brv.utils.linear
import com.drake.brv.utils.models
import com.drake.brv.utils.setup
import com.lorrarex.common.base.activity.ZKBaseActivity
import com.lorrarex.common.ext.observeState
import com.lorrarex.common.imageloader.loadNormal
import com.lorrarex.common.utils.gone
import com.lorrarex.common.utils.singleClick
import com.lorrarex.common.utils.visible
import com.lorrarex.home.BR
import com.lorrarex.home.R
import com.lorrarex.home.bean.ArticleEggPage
import com.lorrarex.home.databinding.ActivityTreasuryBinding
import com.lorrarex.home.databinding.ItemTreasuryBinding
import com.lorrarex.home.ui.dialog.CommonDialog
import com.lorrarex.home.ui.dialog.TreasuryUnlockDialog
import com.lorrarex.home.ui.viewmodel.HomeViewModel

class TreasuryActivity : ZKBaseActivity<ActivityTreasuryBinding, HomeViewModel>() {

    override fun initContentView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_treasury
    }

    override fun initVariableId(): Int {
        return BR.viewModel
    }

    /**
     * Zero means no egg was passed in. This choice decides whether onResume or the detail response
     * loads the list.
     */
    private var eggId = 0
    /**
     * Stays 0 until the first list succeeds, so the next arrow does nothing before then.
     */
    var pageTotal = 0
    var page = 1
    override fun initData() {
        showDialog()
        setupClickListeners()
        // The setup block registers the single ArticleEggPage row type and runs setRv for every
        // bound row.
        binding.mRv.linear().setup {
            addType<ArticleEggPage> { R.layout.item_treasury }
            onBind {
                setRv()
            }
        }

        // 获取传入的eggId参数
        eggId = intent.getIntExtra("eggId", 0)

        // 如果有eggId，优先使用eggId调用接口
        if (eggId != 0) {
            viewModel.getEggDetail(eggId)
        }
    }

    /**
     * Each branch sets both visibility and background, so a recycled row never keeps the look of
     * the egg it showed before.
     */
    fun BindingAdapter.BindingViewHolder.setRv() {
        getBinding<ItemTreasuryBinding>().apply {
            val model = getModel<ArticleEggPage>()

            if (alreadyObtained(model)) {
                ivImg.visible()
                tvTitle.visible()
                llBg.setBackgroundResource(R.drawable.icon_treasury_unlock_bg)
                ivImg.loadNormal(model.cover)
                tvTitle.text = model.name
            } else {
                ivImg.gone()
                tvTitle.gone()
                llBg.setBackgroundResource(R.drawable.icon_treasury_lock_bg)
            }
            // The click checks the captured model again, so it follows the obtained state at bind
            // time.
            llBg.singleClick {
                if (alreadyObtained(model)) {
                    startActivity(Intent(mActivity, TreasuryDetailActivity::class.java).apply {
                        putExtra("eggId", model.eggId)
                    })
                } else {
                    TreasuryUnlockDialog(mActivity, model.aid, model.title).show()
                }
            }
        }
    }

    /**
     * Only an isGet value of 1 counts as obtained; any other value is treated as locked.
     */
    private fun alreadyObtained(model: ArticleEggPage): Boolean {
        return model.isGet == 1
    }

    private fun setupClickListeners() {
        binding.ivBack.singleClick { finish() }

        binding.ivPrevious.singleClick {
            // Keeps page within 1..pageTotal. For example, on page 1 the back arrow sends no
            // request.
            if (page <= 1) return@singleClick
            page--
            viewModel.getEggList(page)
        }

        binding.ivNext.singleClick {
            // For example, with page 3 and pageTotal 3, the next arrow is ignored.
            if (page >= pageTotal) return@singleClick
            page++
            viewModel.getEggList(page)
        }
    }

    /**
     * For example, page 2 and pageTotal 5 show "2/5".
     */
    fun updatePageInfo() {
        binding.tvPageInfo.text = "${page}/${pageTotal}"
    }

    override fun onCreateObserver() {
        observeState(viewModel.eggListData) {
            onSuccess { treasury ->
                // 只在第一页且没有已解锁彩蛋时显示弹窗
                if (page == 1) {
                    // Only the first page's items are counted, so an egg unlocked on a later page
                    // still triggers the dialog.
                    val unlockedCount = treasury.list.count { it.isGet == 1 }
                    if (unlockedCount == 0) {
                        CommonDialog(
                            mActivity,
                            "你还暂未解锁彩蛋，请先前往阅读进行解锁吧~",
                            "残忍退出",
                            "立即前往",
                            false,
                            {
                                finish()
                            },
                            {
                                startActivity(Intent(mActivity,ReadHistoryActivity::class.java))
                                finish()
                            }).show()
                        // Returning here skips models, pageTotal and dismissDialog, so the
                        // loading dialog stays up; both dialog buttons finish the activity.
                        return@onSuccess
                    }
                }

                binding.mRv.models = treasury.list
                // Jumps back to the top so each newly loaded page starts at its first item.
                binding.mRv.scrollToPosition(0)
                pageTotal = treasury.pages
                dismissDialog()
                updatePageInfo()
            }
        }

        observeState(viewModel.eggDetailData) {
            onSuccess {
                // The detail response gives the page that holds this egg. Loading it then runs
                // through the eggListData observer.
                page = it.pageNum
                viewModel.getEggList(page)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // 如果没有传入eggId，才在页面恢复时重新获取列表
        if (eggId == 0) {
            viewModel.getEggList(page)
        }
    }
}
