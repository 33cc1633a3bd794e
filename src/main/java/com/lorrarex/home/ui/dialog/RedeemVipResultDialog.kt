/*
 * Shows the result of a VIP code redemption in a centered dialog, switching one layout between a
 * success state and a failure state. init inflates the binding and then picks the image, text and
 * visible group from isSuccess. result is read only on success, and errorMsg only on failure.
 */
package com.lorrarex.home.ui.dialog

import android.content.Context
import com.lorrarex.common.utils.gone
import com.lorrarex.common.utils.singleClick
import com.lorrarex.home.R
import com.lorrarex.home.bean.CdkRedeemResult
import com.lorrarex.home.databinding.DialogRedeemVipBinding

class RedeemVipResultDialog(
    mContext: Context,
    private val result: CdkRedeemResult? = null,
    private val errorMsg: String? = null,
    private val isSuccess: Boolean,
) : BaseCenterDialog(mContext) {

    override fun layoutId(): Int {
        return R.layout.dialog_redeem_vip
    }


    lateinit var binding: DialogRedeemVipBinding


    override fun init() {
        // Setting the binding root as content makes the binding's views the ones actually on
        // screen.
        binding = DialogRedeemVipBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.ivClose.singleClick {
            dismiss()
        }

        if (isSuccess) {
            binding.imageView.setImageResource(R.drawable.bg_redeem_vip_success_dialog)
            binding.ivSubmit.singleClick {
                dismiss()
            }
            // A null result or null goodsTitle shows placeholder text instead.
            binding.tvGoodsTitle.text = result?.goodsTitle ?: "暂无商品信息"

            binding.groupError.gone()
        } else {
            // A null errorMsg leaves the message empty.
            binding.tvErrorMsg.text = errorMsg ?: ""
            binding.imageView.setImageResource(R.drawable.bg_redeem_vip_failure_dialog)
            binding.groupSuccess.gone()
        }
    }
}
