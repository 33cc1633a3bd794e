/*
 * Status bar styling: setDarkMode requests dark icons for light backgrounds, and setColor paints
 * the bar directly through the window.
 */
package com.lorrarex.common.utils

import android.app.Activity
import androidx.core.view.WindowInsetsControllerCompat

object ZKStatusBarUtil {

    /** 状态栏深色文字 */
    fun setDarkMode(activity: Activity) {
        WindowInsetsControllerCompat(activity.window, activity.window.decorView).isAppearanceLightStatusBars = true
    }

    fun setColor(activity: Activity, color: Int) {
        activity.window.statusBarColor = color
    }
}
