/*
 * Pairs a question id with an error count, both defaulting to zero.
 */
package com.lorrarex.home.bean.post

data class GuideAnswerErrorCount(
    val questionId: Int = 0,
    val errorCount : Int = 0
)
