/*
 * Minimal web screen: the back button finishes it, and pages load inside the app.
 */
package com.lorrarex.home.ui.activity

import android.os.Bundle
import android.webkit.WebViewClient
import com.lorrarex.common.base.activity.ZKBaseActivity
import com.lorrarex.common.utils.singleClick
import com.lorrarex.home.BR
import com.lorrarex.home.R
import com.lorrarex.home.databinding.ActivityCommonWebBinding
import com.lorrarex.home.ui.viewmodel.HomeViewModel

/**
 * Shows the page of extra "url" under the title of extra "title".
 */
class CommonWebActivity : ZKBaseActivity<ActivityCommonWebBinding, HomeViewModel>() {
    override fun initContentView(savedInstanceState: Bundle?): Int = R.layout.activity_common_web

    override fun initVariableId(): Int = BR.viewModel

    override fun initData() {
        // A missing title extra leaves the title empty.
        binding.tvTitle.text = intent.getStringExtra("title")
        binding.ivBack.singleClick { finish() }
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        binding.webView.webViewClient = WebViewClient()
        binding.webView.loadUrl(intent.getStringExtra("url") ?: "")
    }
}
