/*
 * Shows the app version, device model, Android release and network type on a device-management
 * screen, and adds a hidden tap gesture to the network label. clickCount, lastClickTime and
 * CLICK_INTERVAL are used only by that tap listener. It counts taps spaced less than a second
 * apart, and on the fifth it stores a true "proxies_allowed" flag through ZKSpUtil.
 */
package com.lorrarex.home.ui.activity

import android.os.Bundle
import android.os.SystemClock
import com.lorrarex.common.base.activity.ZKBaseActivity
import com.lorrarex.common.utils.ZKDeviceInfoUtils
import com.lorrarex.common.utils.ZKSpUtil
import com.lorrarex.common.utils.ZKStatusBarUtil
import com.lorrarex.common.utils.singleClick
import com.lorrarex.common.utils.toast
import com.lorrarex.home.BR
import com.lorrarex.home.R
import com.lorrarex.home.databinding.ActivityDeviceinfoBinding
import com.lorrarex.home.ui.viewmodel.HomeViewModel
import com.lorrarex.home.utils.YUtils

class DevicesInfoActivity : ZKBaseActivity<ActivityDeviceinfoBinding, HomeViewModel>() {
    private val CLICK_INTERVAL = 1000L // 设置点击间隔为1秒
    private var clickCount = 0
    private var lastClickTime = 0L
    override fun initContentView(savedInstanceState: Bundle?):Int{
          return R.layout.activity_deviceinfo
    }

    override fun initVariableId():Int{
          return BR.viewModel
    }

    override fun initData() {
        ZKStatusBarUtil.setDarkMode(this)
        ZKStatusBarUtil.setColor(this, resources.getColor(R.color.white))

        binding.baseTopBar.baseTvTitle.text = "设备管理"
        binding.baseTopBar.baseIvBack.singleClick {
            finish()
        }

        binding.tvVersionValue.text = YUtils.getAppVersion(applicationContext)
        binding.tvDevicesTypeValue.text = android.os.Build.MODEL
        binding.tvSysVersionValue.text = android.os.Build.VERSION.RELEASE
        binding.tvNetworkValue.text = ZKDeviceInfoUtils.getNetworkType(applicationContext)

        // Five quick taps on the network label enable the "proxies_allowed" flag
        binding.tvNetworkKey.setOnClickListener{
            val currentTime = SystemClock.elapsedRealtime()
            // A gap of 1000 ms or more restarts the run at 1. For example, taps at 0, 400, 800,
            // 1200 and 1600 ms give counts 1 through 5, and a later tap at 2700 ms resets the
            // count to 1.
            if (currentTime - lastClickTime < CLICK_INTERVAL) {
                clickCount++
                if (clickCount == 5) {
                    toast("ok")
                    ZKSpUtil.getInstance().setBooleanValue("proxies_allowed",true)
                    // After this reset, the next quick tap counts as 1, so five more quick taps
                    // are needed to reach the flag again.
                    clickCount = 0
                }
            } else {
                clickCount = 1
            }
            lastClickTime = currentTime
        }


    }



}
