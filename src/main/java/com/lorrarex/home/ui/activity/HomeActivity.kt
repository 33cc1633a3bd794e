/*
 * Hosts a two-page home screen in a pager controlled by two tab views and ties it to a shared
 * audio playback service. In initData, the service is started and bound unless both are already
 * done. The pages are built, the pager is set up, and the tabs are linked to it. After that, two
 * observers react for as long as this activity lives. A token-invalid event logs the user out, and
 * playback state changes swap the play button icon.
 */
package com.lorrarex.home.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lorrarex.common.base.activity.ZKBaseActivity
import com.lorrarex.common.bean.TokenInvalidEvent
import com.lorrarex.common.utils.singleClick
import com.lorrarex.home.BR
import com.lorrarex.home.R
import com.lorrarex.home.databinding.ActivityHomeBinding
import com.lorrarex.home.ui.adapter.SQFragmentStateAdapter
import com.lorrarex.home.ui.fragment.HomeFragment
import com.lorrarex.home.ui.fragment.MineFragment
import com.lorrarex.home.ui.service.AudioPlayServiceManager
import com.lorrarex.home.ui.viewmodel.HomeViewModel
import com.lorrarex.home.utils.onPageSelected
import com.lorrarex.home.utils.outLogin

class HomeActivity : ZKBaseActivity<ActivityHomeBinding, HomeViewModel>() {
    private val fragments = mutableListOf<Fragment>()

    override fun initContentView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_home
    }

    override fun initVariableId(): Int {
        return BR.viewModel
    }

    override fun initData() {
        // Only the case where the service is both started and bound skips the call; the other two
        // cases take the same path.
        if(!AudioPlayServiceManager.isServiceStarted){
            AudioPlayServiceManager.startAndBindService(this)
        }else if(!AudioPlayServiceManager.isServiceBound){
            AudioPlayServiceManager.startAndBindService(this)
        }
        fragments.add(HomeFragment.newInstance())
        fragments.add(MineFragment.newInstance())
        binding.homeViewPager.adapter = SQFragmentStateAdapter(this, fragments)
        // With two pages, a limit of 2 keeps every page alive, so switching tabs does not rebuild
        // a fragment.
        binding.homeViewPager.offscreenPageLimit = fragments.size
        // Swiping is disabled, so pages change only through the tab clicks below.
        binding.homeViewPager.isUserInputEnabled = false
        val views = arrayOf(binding.tvHome, binding.tvMine)
        // Highlight only the tab that matches the selected page
        binding.homeViewPager.onPageSelected {
            for (view in views) {
                view.isSelected = false
            }
            // The page index selects the tab, so views must list the tabs in the same order as
            // fragments: 0 is home and 1 is mine.
            views[it].isSelected = true
        }
        binding.tvHome.setOnClickListener {
            // Passing false jumps straight to the page without the scroll animation.
            binding.homeViewPager.setCurrentItem(0, false)
        }
        binding.tvMine.setOnClickListener {
            binding.homeViewPager.setCurrentItem(1, false)
        }
        binding.ivPlay.singleClick {
            startActivity(Intent(mActivity,ChapterListActivity::class.java).putExtra("isDetail",true))
        }
        LiveEventBus.get(TokenInvalidEvent::class.java).observe(this) {
            outLogin(this)
        }
        // The icon follows isPlaying on every state update: the play icon while playing, the plain
        // listen icon otherwise.
        AudioPlayServiceManager.playbackState.observe(this) { it ->
            if(it.isPlaying){
                binding.ivPlay.setImageResource(R.drawable.icon_home_listen_play)
            }else{
                binding.ivPlay.setImageResource(R.drawable.icon_home_listen)
            }

        }
    }

}
