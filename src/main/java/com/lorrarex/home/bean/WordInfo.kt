/*
 * Holds one word entry parsed by Gson from JSON, with its pinyin, annotation text and audio
 * fields.
 */
package com.lorrarex.home.bean

import com.google.gson.annotations.SerializedName

data class WordInfo(
    @SerializedName("annotation")
    val annotation: String,
    @SerializedName("annotationAudio")
    val annotationAudio: String,
    @SerializedName("id")
    val id: Int,
    @SerializedName("pinyin")
    val pinyin: String,
    @SerializedName("word")
    val word: String,
    @SerializedName("wordAudio")
    val wordAudio: String
)
