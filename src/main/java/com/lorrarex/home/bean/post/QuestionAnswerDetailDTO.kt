/*
 * Records one question's given answer beside its right answer and a numeric result; every field is
 * nullable and defaults to null.
 */
package com.lorrarex.home.bean.post

import com.google.gson.annotations.SerializedName

data class QuestionAnswerDetailDTO(
    @SerializedName("questionId")
    val questionId: Int? = null,
    @SerializedName("aid")
    val aid: Int? = null,
    @SerializedName("answer")
    val answer: String? = null,
    @SerializedName("rightAnswer")
    val rightAnswer: String? = null,
    @SerializedName("answerResult")
    val answerResult: Int? = null
)
