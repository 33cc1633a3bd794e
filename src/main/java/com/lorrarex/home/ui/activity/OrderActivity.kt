/*
 * Shows the user's orders as a two-column grid of cards. initData builds the grid adapter, shows a
 * loading dialog and asks the view model for the orders. The result comes back through
 * orderInfoData, which onCreateObserver watches. That observer closes the dialog and then either
 * fills the adapter or replaces the list with the no-order message. The lateinit adapter must be
 * set by initRv before a non-empty result arrives, or reading it throws.
 */
package com.lorrarex.home.ui.activity

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import com.drake.brv.BindingAdapter
import com.drake.brv.utils.grid
import com.drake.brv.utils.setup
import com.lorrarex.common.base.activity.ZKBaseActivity
import com.lorrarex.common.ext.observeState
import com.lorrarex.common.utils.toast
import com.lorrarex.home.BR
import com.lorrarex.home.R
import com.lorrarex.home.bean.OrderBeanX
import com.lorrarex.home.databinding.ActivityOrderBinding
import com.lorrarex.home.databinding.ItemOrderBinding
import com.lorrarex.home.ui.viewmodel.HomeViewModel

/**
 * 订单列表
 */
class OrderActivity : ZKBaseActivity<ActivityOrderBinding, HomeViewModel>() {
    override fun initContentView(savedInstanceState: Bundle?): Int = R.layout.activity_order

    override fun initVariableId(): Int = BR.viewModel

    lateinit var adapter:BindingAdapter

    override fun initData() {
        initRv()
        showDialog()
        viewModel.getOrderInfo()

        binding.ivBack.setOnClickListener { this.finish() }
    }


    private fun initRv() {
        // grid(2) lays cards out in two columns, and setup binds only OrderBeanX models to
        // item_order.
        adapter = binding.myRv.grid(2).setup {
            addType<OrderBeanX>(R.layout.item_order)
            onBind {
                val model = getModel<OrderBeanX>()
                val binding = getBinding<ItemOrderBinding>()
                binding.tvGoodName.text = model.goodsTitle
                // The amount is shown as given with a ¥ prefix and no number formatting.
                binding.tvGoodPrice.text = "¥" + model.orderAmount
                // useDay wins when it is non-zero: useDay 7 shows "7天", while useDay 0 with
                // useMonth 3 shows "3月".
                if (model.useDay != 0) {
                    binding.tvDate.text = model.useDay.toString() + "天"
                } else {
                    binding.tvDate.text = model.useMonth.toString() + "月"
                }
                binding.tvPayTime.text = model.expireTime
                // isRefund of 0 means in use; any other value is shown as refunded, in the grey
                // colour.
                binding.tvStatus.text = if (model.isRefund == 0) "使用中" else "已退款"
                binding.tvStatus.setTextColor(
                    if (model.isRefund == 0) ContextCompat.getColor(
                        mActivity,
                        R.color.color_8e5b1c
                    ) else ContextCompat.getColor(mActivity, R.color.color_828282)
                )
                binding.tvGoodSerialNum.text = "订单编号：" + model.userOrderNo


            }
        }

        binding.myRv.adapter = adapter
    }

    override fun onCreateObserver() {
        // The dialog shown in initData is dismissed first, for both success and failure.
        observeState(this, viewModel.orderInfoData) {
            dismissDialog()
            onSuccess {
                if (it != null) {
                    // An empty list and a null result are handled the same way: tvNoOrder is shown
                    // and the grid hidden.
                    if (it.isEmpty()) {
                        binding.tvNoOrder.visibility = View.VISIBLE
                        binding.myRv.visibility = View.GONE
                    } else {
                        // A non-empty list replaces the adapter's models wholesale.
                        adapter.models = it
                    }
                } else {
                    binding.tvNoOrder.visibility = View.VISIBLE
                    binding.myRv.visibility = View.GONE
                }

            }
            onFailed {
                dismissDialog()
                // On failure only a fixed toast appears, and the grid keeps whatever it showed
                // before.
                toast("获取订单列表失败")
            }

        }
    }

}
