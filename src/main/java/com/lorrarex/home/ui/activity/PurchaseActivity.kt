/*
 * Purchase screen: initData builds a one-type goods list and requests goods. The observers fill
 * the list and write either order success or the error message into tvResult.
 */
package com.lorrarex.home.ui.activity

import android.os.Bundle
import com.drake.brv.utils.linear
import com.drake.brv.utils.models
import com.drake.brv.utils.setup
import com.lorrarex.common.base.activity.ZKBaseActivity
import com.lorrarex.common.ext.observeState
import com.lorrarex.common.utils.singleClick
import com.lorrarex.common.utils.toast
import com.lorrarex.home.BR
import com.lorrarex.home.R
import com.lorrarex.home.bean.Good
import com.lorrarex.home.databinding.ActivityPurchaseBinding
import com.lorrarex.home.databinding.ItemGoodBinding
import com.lorrarex.home.ui.viewmodel.HomeViewModel

/**
 * Lists the goods; tapping one creates an order for it.
 */
class PurchaseActivity : ZKBaseActivity<ActivityPurchaseBinding, HomeViewModel>() {
    override fun initContentView(savedInstanceState: Bundle?): Int = R.layout.activity_purchase

    override fun initVariableId(): Int = BR.viewModel

    override fun initData() {
        binding.ivBack.singleClick { finish() }
        binding.rvGoods.linear().setup {
            addType<Good>(R.layout.item_good)
            onBind {
                val good = getModel<Good>()
                getBinding<ItemGoodBinding>().apply {
                    tvTitle.text = good.title
                    // The price is shown as-is after a currency sign, with no formatting of its
                    // own.
                    tvPrice.text = "¥${good.currentPrice}"
                    tvDetail.text = good.detail
                    // The listener is set anew on every bind, so a recycled row orders the good it
                    // currently shows.
                    clItem.singleClick { viewModel.createOrder(good.id) }
                }
            }
        }
        viewModel.getGood()
    }

    override fun onCreateObserver() {
        observeState(viewModel.good) {
            // Setting models replaces the whole list.
            onSuccess { binding.rvGoods.models = it }
            onFailed { toast(it.errorMsg) }
        }
        observeState(viewModel.order) {
            onSuccess { binding.tvResult.text = "下单成功" }
            // errorMsg is the server msg, or the exception message when the request threw.
            onFailed { binding.tvResult.text = it.errorMsg }
        }
    }
}
