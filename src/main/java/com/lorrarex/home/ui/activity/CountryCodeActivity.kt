/*
 * Lets the user pick a country or area from a list loaded through HomeViewModel, then hands the
 * chosen country code back to the screen that started it. initData asks the view model for the
 * list and sets up a linear BRV list of AreaCode rows. It observes getCountryListData so that a
 * successful load fills the adapter. Tapping a row puts its countryCode under the "code" extra,
 * sets RESULT_OK and closes the screen.
 */
package com.lorrarex.home.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView
import com.drake.brv.BindingAdapter
import com.drake.brv.utils.linear
import com.drake.brv.utils.setup
import com.lorrarex.common.base.activity.ZKBaseActivity
import com.lorrarex.common.ext.observeState
import com.lorrarex.common.utils.ZKStatusBarUtil
import com.lorrarex.common.utils.singleClick
import com.lorrarex.home.BR
import com.lorrarex.home.R
import com.lorrarex.home.bean.AreaCode
import com.lorrarex.home.databinding.ActivityCountryCodeBinding
import com.lorrarex.home.ui.viewmodel.HomeViewModel

class CountryCodeActivity : ZKBaseActivity<ActivityCountryCodeBinding, HomeViewModel>() {

    override fun initContentView(savedInstanceState: Bundle?): Int {
       return R.layout.activity_country_code
    }

    override fun initVariableId(): Int {
       return BR.viewModel
    }

    override fun initData() {
        ZKStatusBarUtil.setColor(this, resources.getColor(R.color.white))
        ZKStatusBarUtil.setDarkMode(this)
        binding.titleView.baseTvTitle.text = "选择国家和地区"
        binding.titleView.baseIvBack.setOnClickListener {
            finish()
        }
        // The result arrives through getCountryListData, which is observed at the end of this
        // method.
        viewModel.getCountryList()
        val adapter: BindingAdapter = binding.mRv.linear().setup {
            addType<AreaCode>(R.layout.item_area_code)
            onBind {
                val model = getModel<AreaCode>()
                findView<TextView>(R.id.text_area).text = model.name
                findView<TextView>(R.id.text_code).text = model.countryCode
                // Return the selected country code to the caller
                findView<RelativeLayout>(R.id.rlItem).singleClick {
                    val intent = Intent()
                    intent.putExtra("code", model.countryCode)
                    setResult(RESULT_OK, intent)
                    finish()
                }

            }
        }
        // Only onSuccess is handled, so a failed load leaves the list as it was, and each success
        // replaces all rows instead of appending.
        observeState(viewModel.getCountryListData) {
            onSuccess { data ->
                adapter.models = data
            }
        }
    }
}
