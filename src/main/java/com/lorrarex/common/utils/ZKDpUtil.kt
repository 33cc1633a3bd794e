/*
 * Converts dp to px, rounded: 10 dp at density 2.75 gives 28.
 */
package com.lorrarex.common.utils

import android.content.res.Resources

object ZKDpUtil {
    fun dp2px(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}

val Int.dp: Int get() = ZKDpUtil.dp2px(this)
