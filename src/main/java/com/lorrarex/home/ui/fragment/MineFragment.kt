/*
 * Shows the user's profile and opens related screens on tap. Data flows one way:
 * viewModel.getDetail fetches, the detailData observer saves the result with SPUtils.putUserBean,
 * and initUserInfo reads the bean back from SPUtils to fill the views. initData first shows the
 * cached bean so the screen is filled while the request runs, and onResume repeats the fetch and
 * observation.
 */
package com.lorrarex.home.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup

import com.lorrarex.common.base.fragment.ZKBaseFragment
import com.lorrarex.common.ext.observeState
import com.lorrarex.common.imageloader.loadNormal
import com.lorrarex.common.utils.SPUtils
import com.lorrarex.common.utils.singleClick
import com.lorrarex.home.BR
import com.lorrarex.home.R
import com.lorrarex.home.databinding.FragmentMineBinding
import com.lorrarex.home.ui.activity.CommonWebActivity
import com.lorrarex.home.ui.activity.DialogAddTutorActivity
import com.lorrarex.home.ui.activity.ModifyActivity
import com.lorrarex.home.ui.activity.OrderActivity
import com.lorrarex.home.ui.activity.PurchaseActivity
import com.lorrarex.home.ui.activity.RedeemVipActivity
import com.lorrarex.home.ui.activity.SettingActivity
import com.lorrarex.home.ui.viewmodel.HomeViewModel

class MineFragment: ZKBaseFragment<FragmentMineBinding, HomeViewModel>() {

    companion object {
        /**
         * Attaches an empty arguments Bundle, so arguments is non-null for this fragment.
         */
        fun newInstance(): MineFragment {
            return MineFragment().apply {
                arguments = Bundle()
            }
        }
    }

    override fun initContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): Int {
        return R.layout.fragment_mine
    }

    override fun initVariableId(): Int {
        return BR.viewModel
    }

    override fun initData() {
        // Shows the bean already stored before the network result arrives; if none is stored, the
        // views keep their layout defaults.
        initUserInfo()
        viewModel.getDetail()
        observeState(viewModel.detailData) {
            onSuccess {
                // Saving comes first because initUserInfo reads from SPUtils, not from the
                // callback value.
                SPUtils.putUserBean(it)
                initUserInfo()
            }
        }
        binding.ivHead.singleClick {
            startActivity(Intent(context, ModifyActivity::class.java))
        }
        binding.tvPurchase.singleClick {
            startActivity(Intent(context, PurchaseActivity::class.java))
        }
        binding.tvOrder.singleClick {
            startActivity(Intent(context, OrderActivity::class.java))
        }
        binding.tvContact.singleClick {
            // FLAG_ACTIVITY_NO_ANIMATION makes this activity open without the usual transition
            // animation.
            startActivity(Intent(mActivity,DialogAddTutorActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION))
        }
        binding.tvSet.singleClick {
            startActivity(Intent(context, SettingActivity::class.java))
        }
        binding.tvPrivacy.setOnClickListener {
            Intent(context, CommonWebActivity::class.java).apply {
                putExtra("url", "https://assets.example/web/html/historyPrivacyPolicy.html")
                putExtra("title","隐私政策")
                startActivity(this)
            }
        }
        binding.tvRedeemVip.singleClick {
            startActivity(Intent(context, RedeemVipActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        // Refetches every time the fragment resumes, so edits made in screens opened from here
        // appear on return. The observer of initData or of the last resume is removed first, so
        // one observer stays.
        viewModel.getDetail()
        viewModel.detailData.removeObservers(this)
        observeState(viewModel.detailData) {
            onSuccess {
                SPUtils.putUserBean(it)
                initUserInfo()
            }
        }
    }

    private fun initUserInfo() {
        // Returns with the views unchanged when no bean is stored; a valid of 1 selects the ic_vip
        // badge, and any other value, such as 0, selects ic_unvip.
        val bean = SPUtils.getUserBean()
        bean?.let {
            binding.tvName.text = it.nickName
            // Prefixes the shown id, so a showId of 1024 displays as id:1024.
            binding.tvId.text = "id:${bean.showId}"
            binding.ivHead.loadNormal(it.headImgUrl)
            if (it.valid == 1){
                binding.ivVip.setImageResource(R.drawable.ic_vip)
            } else {
                binding.ivVip.setImageResource(R.drawable.ic_unvip)
            }
        }
    }
}
