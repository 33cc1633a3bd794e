/*
 * Immutable value parsed with Gson; each SerializedName key equals its property name, so renaming
 * a property keeps the JSON key.
 */
package com.lorrarex.home.bean

import com.google.gson.annotations.SerializedName

data class EggInfo(
    @SerializedName("aid") val aid: Int,

    @SerializedName("content") val content: String,

    @SerializedName("contentImage") val contentImage: String,

    @SerializedName("cover") val cover: String,

    @SerializedName("id") val id: Int,

    @SerializedName("name") val name: String
)
