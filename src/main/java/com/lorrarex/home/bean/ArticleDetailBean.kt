/*
 * Describes one article as parsed from JSON by Gson, each @SerializedName naming the JSON key for
 * its property. The article nests Content items that pair text with an audio URL, plus Question
 * and Option items; Option appears both in the article's own option list and inside each Question.
 * Audio, background music, image list and egg are declared nullable, so readers must handle their
 * absence. openingEnd is the article's only mutable property.
 */
package com.lorrarex.home.bean

import com.google.gson.annotations.SerializedName

data class ArticleDetailBean(
    @SerializedName("audioDuration")
    val audioDuration: Long,
    @SerializedName("contentAudio")
    val contentAudio: String?,
    @SerializedName("contentBgm")
    val contentBgm: String?,
    @SerializedName("contentText")
    val contentText: String,
    @SerializedName("content")
    val content: List<Content>,
    @SerializedName("cover")
    val cover: String,
    @SerializedName("imgList")
    val imgList: List<String>?,
    @SerializedName("egg")
    val egg: EggInfo?,
    @SerializedName("id")
    val id: Int,
    @SerializedName("optionList")
    val optionList: List<Option>,
    @SerializedName("questionAudio")
    val questionAudio: String,
    @SerializedName("questionContent")
    val questionContent: String,
    @SerializedName("questionList")
    val questionList: List<Question>,
    @SerializedName("sort")
    val sort: Int,
    @SerializedName("status")
    val status: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("unitId")
    val unitId: Int,
    @SerializedName("wordNum")
    val wordNum: Int,
    @SerializedName("openingEnd")
    var openingEnd: Long
) {
    data class Content(
        @SerializedName("audioUrl")
        val audioUrl: String,
        @SerializedName("text")
        val text: String
    )

    data class Option(
        @SerializedName("option")
        val option: String,
        @SerializedName("optionAudioUrl")
        val optionAudioUrl: String,
        var isPlaying:Boolean = false,
        var isSelect:Boolean = false
    )

    data class Question(
        @SerializedName("id")
        val id: Int,
        @SerializedName("content")
        val content: String,
        @SerializedName("contentAudio")
        val contentAudio: String,
        @SerializedName("rightAnswers")
        val rightAnswers: String,
        @SerializedName("optionList")
        val optionList: List<Option>
    )


}
