/*
 * Carries a challenge outcome: article count, duration, total and right counts, plus a list of
 * per-question answer details.
 */
package com.lorrarex.home.bean.post

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable with a null default, so it can be built empty or partly filled.
 */
data class ChallengeResultBean(
    @SerializedName("articleCount")
    val articleCount: Int? = null,
    @SerializedName("duration")
    val duration: Int? = null,
    @SerializedName("totalCount")
    val totalCount: Int? = null,
    @SerializedName("rightCount")
    val rightCount: Int? = null,
    @SerializedName("questionAnswerDetailList")
    val questionAnswerDetailList: List<QuestionAnswerDetailDTO>? = null
)
