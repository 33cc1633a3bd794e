/*
 * Stores the running Application in onCreate for callers without a Context; getInstance throws if
 * called before that.
 */
package com.lorrarex.common.base.application

import android.app.Application

open class ZKBaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        private lateinit var instance: ZKBaseApplication

        @JvmStatic
        fun getInstance(): ZKBaseApplication = instance
    }
}
