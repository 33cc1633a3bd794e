/*
 * Gson-mapped pair of a character string and its pinyin reading.
 */
package com.lorrarex.home.bean

import com.google.gson.annotations.SerializedName

data class WordCharacter(
    @SerializedName("character")
    val character: String,
    @SerializedName("pinyin")
    val pinyin: String,
)
