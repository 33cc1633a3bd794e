/*
 * Saves and reloads the latest reading state as Gson JSON in shared preferences, under an
 * account-associated "lastReadInfo" key that both functions must share.
 */
package com.lorrarex.home.bean

import com.google.gson.Gson
import com.lorrarex.common.utils.SPUtils
import com.lorrarex.home.utils.asAccountAssociatedSPKey

fun getLastSaveReadInfo(): SaveReadInfo? {
    val json = SPUtils.getStringSp(asAccountAssociatedSPKey("lastReadInfo"), "")
    // An empty string means nothing has been saved yet.
    return if (json == "") {
        null
    } else {
        // JSON that fails to parse returns null instead of throwing.
        kotlin.runCatching {
            Gson().fromJson<SaveReadInfo>(
                json,
                SaveReadInfo::class.java
            )
        }.getOrElse { null }
    }
}

fun updateLastSaveReadInfo(info: SaveReadInfo) {
    SPUtils.putStringSp(asAccountAssociatedSPKey("lastReadInfo"), Gson().toJson(info))
}
