/*
 * Labels the current connection for display.
 */
package com.lorrarex.common.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

object ZKDeviceInfoUtils {

    fun getNetworkType(context: Context): String {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network, or one without capabilities, yields the no-network label. Wi-Fi is
        // tested first, so a network with both transports reads as Wi-Fi.
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return "无网络"
        return when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "移动网络"
            else -> "其他网络"
        }
    }
}
