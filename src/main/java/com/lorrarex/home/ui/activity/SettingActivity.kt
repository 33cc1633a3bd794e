/*
 * Sets up the status bar and title, links to the devices and account screens, and handles app
 * updates. On open, setUpdate reads cached update info and shows the version tip and red dot when
 * it carries a higher version code than the installed app. Tapping the version row asks
 * HomeViewModel for fresh info; the observer compares version codes again and either starts a
 * download or shows a toast.
 */
package com.lorrarex.home.ui.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.azhon.appupdate.manager.DownloadManager
import com.azhon.appupdate.util.ApkUtil
import com.lorrarex.common.base.activity.ZKBaseActivity
import com.lorrarex.common.ext.observeState
import com.lorrarex.common.utils.ZKGsonUtils
import com.lorrarex.common.utils.ZKSpUtil
import com.lorrarex.common.utils.ZKStatusBarUtil
import com.lorrarex.common.utils.singleClick
import com.lorrarex.common.utils.toast
import com.lorrarex.home.BR
import com.lorrarex.home.R
import com.lorrarex.home.bean.UpdateInfo
import com.lorrarex.home.databinding.ActivitySettingBinding
import com.lorrarex.home.ui.viewmodel.HomeViewModel

class SettingActivity : ZKBaseActivity<ActivitySettingBinding, HomeViewModel>() {
    override fun initContentView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_setting
    }

    override fun initVariableId(): Int {
        return BR.viewModel
    }

    override fun initData() {
        ZKStatusBarUtil.setDarkMode(this)
        ZKStatusBarUtil.setColor(this, resources.getColor(R.color.white))
        binding.baseTitleBar.baseTvTitle.text = "设置"
        setUpdate()
        binding.baseTitleBar.baseIvBack.singleClick {
            finish()
        }
        binding.tvDevices.singleClick {
            startActivity(Intent(this, DevicesInfoActivity::class.java))
        }
        binding.tvAccount.singleClick {
            startActivity(Intent(this, AccountManagerActivity::class.java))
        }
        binding.clVersionUpdate.singleClick {
            // The result arrives through updateData, observed in onCreateObserver, not here.
            viewModel.getUpdate(this)
        }
    }

    override fun onCreateObserver() {
        super.onCreateObserver()
        observeState(viewModel.updateData) {
            onSuccess {
                // Only a strictly higher server code starts the download; an equal code counts as
                // up to date.
                if (ApkUtil.getVersionCode(this@SettingActivity) < it.versionCode) {
                    startUpdate(it)
                } else {
                    toast("已经是最新版了")
                }
            }
            // Every failed check shows the same network toast.
            onFailed { toast("网络异常，请稍后再试") }
        }

    }

    inline fun <reified T> String?.fromJson(): T? {
        // Returns null for a null or blank string, for a JSON-encoded empty string, or when Gson
        // throws, so callers never see a parse exception; reified T supplies the class Gson needs.
        return if (isNullOrBlank() || this == "\"\"") {
            null
        } else {
            try {
                ZKGsonUtils.getGsonInstance().fromJson(this, T::class.java)
            } catch (e: Exception) {
                null
            }
        }
    }

    private var updateInfo: UpdateInfo? = null
    private fun setUpdate() {
        // With nothing cached or an unparsable value, updateInfo stays null and the tip and red
        // dot keep their layout visibility.
        updateInfo = ZKSpUtil.getInstance().getStringValue("updateInfo").fromJson()
        updateInfo?.let {
            if (ApkUtil.getVersionCode(this) < it.versionCode) {
                binding.tvVersionTip.visibility = View.VISIBLE
                binding.viewRedPoint.visibility = View.VISIBLE
            }
        }
    }

    fun startUpdate(updateInfo: UpdateInfo) {

        val builder = DownloadManager.Builder(this)
        builder.apkUrl(updateInfo.updateAppUrl)
            .apkName(resources.getString(R.string.app_name) + "v" + updateInfo.appVersion + ".apk")
            .smallIcon(R.mipmap.app_logo)
            .showNewerToast(true)
            .apkVersionCode(updateInfo.versionCode)
            .apkVersionName(updateInfo.appVersion)
            .apkDescription(updateInfo.updateInfo)
            .enableLog(true)
            .jumpInstallPage(true)
            .dialogButtonTextColor(Color.WHITE)
            .showNotification(true)
            .showBgdToast(true)
            .dialogProgressBarColor(resources.getColor(R.color.app_update_progress))
        val manager = builder.build()
        // Each newer-version result reaches this point again, so another tap on the row builds and
        // starts a new download.
        manager.download()
    }

}
