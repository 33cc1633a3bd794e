/*
 * Holds one article entry that Gson maps from JSON through the @SerializedName keys.
 */
package com.lorrarex.home.bean

import com.google.gson.annotations.SerializedName

/**
 * The id, title and readStatus fields are required. The counts, cover and readStatusText are
 * nullable, and isNew and isHighlight are Int flags that default to 0 in the constructor.
 */
data class ArticleLeveBean(
    @SerializedName("id")
    val id: Long,
    @SerializedName("title")
    val title: String,
    @SerializedName("unitName")
    val unitName: String? = null,
    @SerializedName("cover")
    val cover: String? = null,
    @SerializedName("readCount")
    val readCount: Int? = null,
    @SerializedName("hearCount")
    val hearCount: Int? = null,
    @SerializedName("readStatus")
    val readStatus: Int,
    @SerializedName("readStatusText")
    val readStatusText: String? = null,
    @SerializedName("readPermission")
    val readPermission: Int? = null,
    @SerializedName("isNew")
    val isNew: Int = 0,
    @SerializedName("isHighlight")
    val isHighlight: Int = 0
)
