/*
 * Shows the account-management screen: it styles the status and title bars, loads the user's phone
 * number, and puts both logout and account cancellation behind confirmation dialogs. Both actions
 * end in outLogin.
 */
package com.lorrarex.home.ui.activity

import android.os.Bundle
import com.lorrarex.common.base.activity.ZKBaseActivity
import com.lorrarex.common.ext.observeState
import com.lorrarex.common.utils.ZKStatusBarUtil
import com.lorrarex.common.utils.singleClick
import com.lorrarex.common.utils.toast
import com.lorrarex.common.utils.visible
import com.lorrarex.home.BR
import com.lorrarex.home.R
import com.lorrarex.home.databinding.ActivityAccountManagerBinding
import com.lorrarex.home.ui.dialog.CommonDialog
import com.lorrarex.home.ui.viewmodel.HomeViewModel
import com.lorrarex.home.utils.outLogin

class AccountManagerActivity : ZKBaseActivity<ActivityAccountManagerBinding, HomeViewModel>() {

    override fun initContentView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_account_manager
    }

    override fun initVariableId(): Int {
        return BR.viewModel
    }

    override fun initData() {
        ZKStatusBarUtil.setDarkMode(this)
        ZKStatusBarUtil.setColor(this, resources.getColor(R.color.white))

        binding.baseTitleBar.baseTvTitle.text = "账号管理"
        binding.baseTitleBar.baseIvBack.singleClick {
            finish()
        }
        binding.baseTitleBar.baseTvRight.visible()
        binding.baseTitleBar.baseTvRight.text = "注销"
        // The title bar's right-hand text button is made visible and labelled for account
        // cancellation, which confirms before calling the view model.
        binding.baseTitleBar.baseTvRight.singleClick {
            cancelAccount()
        }
        binding.tvLogout.singleClick {
            CommonDialog(this, "确定要退出吗？") {
                outLogin(mActivity)
            }.show()
        }

        // The observer is registered before getDetail runs below. Both outcomes close the loading
        // dialog opened at the end of initData.
        observeState(viewModel.detailData) {
            onSuccess {
                dismissDialog()
                binding.tvPhone.text = it.phoneNumber
            }
            onFailed {
                dismissDialog()
                toast("获取用户信息失败")
            }
        }
        showDialog()
        viewModel.getDetail()
    }

    /**
     * 注销账号
     */
    private fun cancelAccount() {
        CommonDialog(this, "确定要注销该账号吗？") {
            // The callback gets a success flag. Only true logs the user out; false shows a toast
            // and leaves them on this screen.
            viewModel.cancelAccount {
                if (it) {
                    toast("注销成功")
                    outLogin(mActivity)
                } else {
                    toast("注销失败")
                }
            }
        }.show()
    }
}
