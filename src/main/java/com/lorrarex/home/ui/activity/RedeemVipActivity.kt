/*
 * Redeems a typed code for VIP membership. Tapping submit trims the entered code, shows a loading
 * dialog and passes the code to viewModel.redeemCdk. The outcome arrives on cdkResultData, where
 * every branch first closes that dialog. The user then sees either a RedeemVipResultDialog or a
 * toast.
 */
package com.lorrarex.home.ui.activity

import android.os.Bundle
import com.lorrarex.common.base.activity.ZKBaseActivity
import com.lorrarex.common.ext.observeState
import com.lorrarex.common.utils.singleClick
import com.lorrarex.common.utils.toast
import com.lorrarex.home.BR
import com.lorrarex.home.R
import com.lorrarex.home.databinding.ActivityRedeemVipBinding
import com.lorrarex.home.ui.dialog.RedeemVipResultDialog
import com.lorrarex.home.ui.viewmodel.HomeViewModel

/**
 * 兑换码 充值VIP
 */
class RedeemVipActivity : ZKBaseActivity<ActivityRedeemVipBinding, HomeViewModel>() {
    override fun initContentView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_redeem_vip
    }

    override fun initVariableId(): Int {
        return BR.viewModel
    }

    override fun initData() {
        super.initData()
        binding.ivBack.singleClick {
            this@RedeemVipActivity.finish()
        }
        // bindEvent is an extension on the binding, so ivSubmit and etRedeemCode resolve without a
        // binding prefix.
        binding.bindEvent()
    }

    override fun onCreateObserver() {
        super.onCreateObserver()
        observeState(this, viewModel.cdkResultData) {
            onSuccess { redeemSuccess ->
                dismissDialog()
                //兑换成功弹框提示
                RedeemVipResultDialog(this@RedeemVipActivity, redeemSuccess, null, true).show()
            }
            onFailed { error ->
                dismissDialog()
                // 3001 与 3002 以弹框提示，其余错误码以 toast 提示
                when (error.errCode) {
                    3001 -> {
                        // 3001 opens the dialog with no data, no message and true as its last
                        // argument.
                        RedeemVipResultDialog(this@RedeemVipActivity, null, null, true).show()
                    }
                    3002 -> {
                        // 3002 passes the server's errorMsg and false as the last argument
                        // instead.
                        RedeemVipResultDialog(this@RedeemVipActivity, null, error.errorMsg, false).show()
                    }
                    else -> {
                        // The error code is appended to the text, so code 500 gives a toast ending
                        // in "500".
                        toast("网络异常，请检查网络链接。${error.errCode}")
                    }
                }
            }
        }
    }

    fun ActivityRedeemVipBinding.bindEvent() {
        ivSubmit.singleClick {
            // Surrounding whitespace is removed, so " AB12 " is sent as "AB12".
            val cdk = etRedeemCode.text.toString().trim()
            // The dialog opened here is closed by whichever observer branch handles the reply.
            showDialog()
            viewModel.redeemCdk(cdk)
        }
    }
}
