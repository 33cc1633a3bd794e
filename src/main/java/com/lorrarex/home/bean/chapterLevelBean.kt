/*
 * Holds one chapter level parsed by Gson from JSON, with its name, optional cover, sort value and
 * read status.
 */
package com.lorrarex.home.bean

import com.google.gson.annotations.SerializedName

/**
 * readStatus has no default, so Kotlin callers must pass it along with levelId and levelName.
 */
data class chapterLevelBean(
    @SerializedName("levelId")
    val levelId: Int,
    @SerializedName("levelName")
    val levelName: String,
    @SerializedName("cover")
    val cover: String? = null,
    @SerializedName("sort")
    val sort: Int = 0,
    @SerializedName("readStatus")
    val readStatus: Int,
    @SerializedName("readStatusText")
    val readStatusText: String? = null
)
