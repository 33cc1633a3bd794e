/*
 * Holds one answered question as mapped by Gson: the question's text, audio and options, the
 * user's answer and answer time, the right answers and answerResult. Every field is nullable and
 * defaults to null.
 */
package com.lorrarex.home.bean

import com.google.gson.annotations.SerializedName

data class QuestionAnswerDetailVO(
    @SerializedName("userId")
    val userId:Long? = null,
    @SerializedName("aid")
    val aid:Int? = null,
    @SerializedName("title")
    val title:String? = null,
    @SerializedName("cover")
    val cover:String? = null,
    @SerializedName("questionId")
    val questionId:Long? = null,
    @SerializedName("challengeDetailId")
    val challengeDetailId:Long? = null,
    @SerializedName("answerTime")
    val answerTime:String? = null,
    @SerializedName("answer")
    val answer:String? = null,
    @SerializedName("content")
    val content:String? = null,
    @SerializedName("contentAudio")
    val contentAudio:String? = null,
    @SerializedName("optionList")
    val optionList:List<QuestionOption>? = null,
    @SerializedName("rightAnswers")
    val rightAnswers:String? = null,
    @SerializedName("answerResult")
    val answerResult:Int? = null,
)
