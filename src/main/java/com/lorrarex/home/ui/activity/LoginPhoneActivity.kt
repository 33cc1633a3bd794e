/*
 * Phone login screen: the user picks an area code, requests a code, then logs in. On login the
 * token is stored and user details are fetched, saved, and routed to home or to profile setup.
 * Login state lives in the isLogin and sid preferences, and ZKRetrofit's token header also reads
 * sid.
 */
package com.lorrarex.home.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import com.lorrarex.common.base.activity.ZKBaseActivity
import com.lorrarex.common.ext.observeState
import com.lorrarex.common.utils.SPUtils
import com.lorrarex.common.utils.singleClick
import com.lorrarex.common.utils.toast
import com.lorrarex.home.BR
import com.lorrarex.home.R
import com.lorrarex.home.databinding.ActivityLoginPhoneBinding
import com.lorrarex.home.ui.viewmodel.HomeViewModel

/**
 * Launcher: a logged-in user goes straight on to HomeActivity.
 */
class LoginPhoneActivity : ZKBaseActivity<ActivityLoginPhoneBinding, HomeViewModel>() {
    /**
     * Registered at construction, as the result API requires before the activity starts; a picker
     * closed without data leaves the area code unchanged.
     */
    private val areaCodeLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        it.data?.getStringExtra("code")?.let { code -> binding.tvAreaCode.text = code }
    }

    override fun initContentView(savedInstanceState: Bundle?): Int = R.layout.activity_login_phone

    override fun initVariableId(): Int = BR.viewModel

    override fun initData() {
        if (SPUtils.getBooleanSp("isLogin", false)) {
            startActivity(Intent(this, HomeActivity::class.java))
            // finish plus return keeps this screen out of the back stack and skips wiring views
            // that won't be shown.
            finish()
            return
        }
        binding.tvAreaCode.singleClick {
            areaCodeLauncher.launch(Intent(this, CountryCodeActivity::class.java))
        }
        binding.tvSendCode.singleClick {
            val phone = binding.etPhone.text.toString().trim()
            if (phone.isEmpty()) return@singleClick toast("请输入手机号")
            // The area code sent is the label currently shown, whatever CountryCodeActivity last
            // returned.
            viewModel.sendCode(phone, binding.tvAreaCode.text.toString())
        }
        binding.tvLogin.singleClick {
            val phone = binding.etPhone.text.toString().trim()
            val code = binding.etCode.text.toString().trim()
            if (phone.isEmpty() || code.isEmpty()) return@singleClick toast("请输入手机号和验证码")
            // The token is saved before getDetail, so that request already carries it in the token
            // header; isLogin makes later launches skip this screen.
            viewModel.login(phone, binding.tvAreaCode.text.toString(), code, "", onSuccess = {
                SPUtils.putStringSp("sid", it.data)
                SPUtils.putBooleanSp("isLogin", true)
                viewModel.getDetail()
            }, onFail = { toast(it.errorMsg) })
        }
    }

    override fun onCreateObserver() {
        observeState(viewModel.senCodeData) {
            onSuccess { toast(it) }
            onFailed { toast(it.errorMsg) }
        }
        observeState(viewModel.detailData) {
            onSuccess {
                SPUtils.putUserBean(it)
                val home = Intent(this@LoginPhoneActivity, HomeActivity::class.java)
                // A user with no nickname has no profile yet, so registering opens over home.
                if (it.nickName.isNullOrEmpty()) {
                    startActivities(arrayOf(home, Intent(this@LoginPhoneActivity, RegisterInfoActivity::class.java)))
                } else {
                    startActivity(home)
                }
                // Finishing here removes the login screen from beneath whichever screens were just
                // started.
                finish()
            }
            onFailed { toast(it.errorMsg) }
        }
    }
}
