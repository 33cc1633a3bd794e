/*
 * Maps a challenge report JSON payload to properties through Gson's SerializedName keys; every
 * property is nullable and defaults to null, so a key missing from the payload leaves its property
 * null.
 */
package com.lorrarex.home.bean

import com.google.gson.annotations.SerializedName

/**
 * Each serialized name matches its property name, so renaming a property keeps its JSON key;
 * callers must null-check each count before doing arithmetic.
 */
data class ChallengeReportBean(
    @SerializedName("challengeDetailId")
    val challengeDetailId: Long? = null,

    @SerializedName("userId")
    val userId: Long? = null,

    @SerializedName("answerTime")
    val answerTime: String? = null,

    @SerializedName("articleCount")
    val articleCount: Int? = null,

    @SerializedName("duration")
    val duration: Int? = null,

    @SerializedName("totalCount")
    val totalCount: Int? = null,

    @SerializedName("rightCount")
    val rightCount: Int? = null,

    @SerializedName("questionAnswerDetailList")
    val questionAnswerDetailList: List<QuestionAnswerDetailVO>? = null,

    @SerializedName("aggregateCount")
    val aggregateCount: Int? = null,

    @SerializedName("aggregateRightCount")
    val aggregateRightCount: Int? = null,
    //    累计挑战文章数
    @SerializedName("aggregateArticleCount")
    val aggregateArticleCount: Int? = null,

    @SerializedName("shareUrl")
    val shareUrl: String? = null

)
