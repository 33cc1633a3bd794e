/*
 * Shares one default-configured Gson, which is thread-safe, across callers.
 */
package com.lorrarex.common.utils

import com.google.gson.Gson

object ZKGsonUtils {
    private val gson = Gson()

    fun getGsonInstance(): Gson = gson
}
