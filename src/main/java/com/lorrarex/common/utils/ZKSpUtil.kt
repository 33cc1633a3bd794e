/*
 * Singleton with Java-style accessors over SPUtils; getStringValue returns null, not a default,
 * when the key is absent.
 */
package com.lorrarex.common.utils

/**
 * Same preferences file as SPUtils.
 */
class ZKSpUtil private constructor() {

    fun setBooleanValue(key: String, value: Boolean) = SPUtils.putBooleanSp(key, value)

    fun getStringValue(key: String): String? = SPUtils.sp.getString(key, null)

    companion object {
        private val instance = ZKSpUtil()

        @JvmStatic
        fun getInstance() = instance
    }
}
