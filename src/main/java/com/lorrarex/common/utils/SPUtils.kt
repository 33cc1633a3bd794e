/*
 * Typed get and put wrappers over one SharedPreferences file. Writes use apply, so a following
 * read sees the value at once while the disk write happens later.
 */
package com.lorrarex.common.utils

import android.content.Context
import android.content.SharedPreferences
import com.lorrarex.common.base.application.ZKBaseApplication
import com.lorrarex.common.bean.User

/**
 * All preferences live in the one file "zk_sp"; the user is kept as JSON under "USER".
 */
object SPUtils {

    /**
     * Fetched through the Application on each access, so it throws if used before
     * ZKBaseApplication.onCreate.
     */
    val sp: SharedPreferences
        get() = ZKBaseApplication.getInstance().getSharedPreferences("zk_sp", Context.MODE_PRIVATE)

    fun getStringSp(key: String, def: String): String = sp.getString(key, def) ?: def

    fun putStringSp(key: String, value: String) = sp.edit().putString(key, value).apply()

    fun getBooleanSp(key: String, def: Boolean): Boolean = sp.getBoolean(key, def)

    fun putBooleanSp(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    fun getIntSp(key: String, def: Int = 0): Int = sp.getInt(key, def)

    fun putIntSp(key: String, value: Int) = sp.edit().putInt(key, value).apply()

    fun removeSp(key: String) = sp.edit().remove(key).apply()

    /**
     * Null when nothing is saved; Gson maps fields by name, so renaming a User field loses that
     * value from stored data.
     */
    fun getUserBean(): User? = sp.getString("USER", null)?.let { ZKGsonUtils.getGsonInstance().fromJson(it, User::class.java) }

    fun putUserBean(user: User) = putStringSp("USER", ZKGsonUtils.getGsonInstance().toJson(user))
}
