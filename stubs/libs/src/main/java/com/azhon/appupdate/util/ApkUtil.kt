// A small stand-in for the AppUpdate library (com.azhon.appupdate), written for this app.
package com.azhon.appupdate.util

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat

object ApkUtil {
    /** The installed version code of this app. */
    @JvmStatic
    fun getVersionCode(context: Context): Long =
        PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))
}
