/*
 * Top-level helpers: a tablet check by smallest screen width, shorthands for ViewPager2 page
 * callbacks, Glide image loads that are skipped for finishing or destroyed activities, a logout
 * that clears stored session keys, stops the audio service and opens login in a fresh task, and
 * per-user preference key building.
 */
package com.lorrarex.home.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.lorrarex.common.base.application.ZKBaseApplication
import com.lorrarex.common.utils.SPUtils
import com.lorrarex.home.ui.activity.LoginPhoneActivity
import com.lorrarex.home.ui.service.AudioPlayServiceManager

fun isPad(): Boolean {
    val config = ZKBaseApplication.getInstance().resources.configuration
    // Uses 600dp as the threshold; a phone with a 411dp smallest width returns false.
    return config.smallestScreenWidthDp >= 600
}


/**
 * ViewPager2 Page Selected
 */
inline fun ViewPager2.onPageSelected(crossinline action: (position: Int) -> Unit) {
    // Each call registers a separate callback that is never unregistered, so calling it twice runs
    // both actions on each page selection.
    registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

        override fun onPageSelected(position: Int) {
            action(position)
        }
    })
}


/**
 * ViewPager2 Page Scroll State Changed
 */
inline fun ViewPager2.onPageScrollStateChanged(crossinline action: (state: Int) -> Unit) {
    registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

        override fun onPageScrollStateChanged(state: Int) {
            action(state)
        }
    })
}

fun ImageView.safeLoad(activity: Activity, imageRes: Int) {
    // Glide rejects loads that start for a destroyed activity, so this check avoids starting the
    // request at all.
    if (!activity.isDestroyed && !activity.isFinishing) {
        Glide.with(activity)
            .load(imageRes)
            .into(this)
    }
}


/**
 * 加载WebP动画格式
 */
@SuppressLint("CheckResult")
fun ImageView.webpSafeLoad(activity: Activity, imageRes: Int) {
    if (!activity.isDestroyed && !activity.isFinishing) {
        val transformation = CircleCrop()
        // The CircleCrop is applied to both static drawables and WebpDrawable frames, so animated
        // WebP images are also cropped to a circle.
        Glide.with(activity).load(imageRes)
            .optionalTransform(transformation)
            .optionalTransform(WebpDrawable::class.java, WebpDrawableTransformation(transformation))
            .into(this)
    }
}

fun outLogin(activity: Activity) {
    // Removes the user, session and login-flag entries and the last playing song before the
    // service is stopped.
    SPUtils.removeSp("USER")
    SPUtils.removeSp("sid")
    SPUtils.removeSp("isLogin")
    SPUtils.removeSp("currentPlayingSongId")
    AudioPlayServiceManager.stopService(activity)

    val loginIntent = Intent(activity, LoginPhoneActivity::class.java)
    // CLEAR_TASK with NEW_TASK removes every activity of the task, so Back cannot return to
    // screens that were open while logged in.
    loginIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
    activity.startActivity(loginIntent)
    activity.finish()
}

//拼接SP的key，区分各用户的单独的Sp
fun asAccountAssociatedSPKey(spKey: String?) =
    "${spKey}_uid_${SPUtils.getUserBean()?.id}"
