/*
 * Returns the app's versionName, or an empty string when it has none.
 */
package com.lorrarex.home.utils

import android.content.Context

object YUtils {
    fun getAppVersion(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}
