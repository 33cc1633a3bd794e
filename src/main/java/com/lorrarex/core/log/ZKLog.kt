/*
 * Logs errors to Logcat under one fixed tag.
 */
package com.lorrarex.core.log

import android.util.Log

object ZKLog {
    private const val TAG = "ZKLog"

    fun e(msg: String) {
        Log.e(TAG, msg)
    }
}
