/*
 * Holds one answer option's text and audio URL, both nullable, with fixed JSON keys.
 */
package com.lorrarex.home.bean

import com.google.gson.annotations.SerializedName

data class QuestionOption(
    @SerializedName("option")
    val option:String? = null,
    @SerializedName("optionAudioUrl")
    val optionAudioUrl:String? = null
)
