/*
 * Carries reading totals and challenge counts as immutable values, plus an optional nested curve
 * of per-day reading and listening figures.
 */
package com.lorrarex.home.bean

data class GrowthRecordBean(
    val readNum: Int,
    val readGrowthCure: ReadGrowthCure?,
    val readDuration: Long,
    val fullyMastered: Int,
    val challengeQuestionNum: Int,
    val challengeArticleNum: Int,
    val rightQuestionNum: Int
) {
    /**
     * No check ties the three list lengths together.
     */
    data class ReadGrowthCure(
        //日阅读时长
        val readDuration: List<Int>,//阅读时长
        //日期
        val recordDate: List<String>,
        //日听读时长
        val hearDuration: List<Int>
    )
}
