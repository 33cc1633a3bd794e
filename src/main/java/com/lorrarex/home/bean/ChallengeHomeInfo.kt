/*
 * Groups challenge counts with optional status and growth-curve objects; counts default to zero,
 * nested objects to null.
 */
package com.lorrarex.home.bean

data class  ChallengeHomeInfo(
    val challengeNum: Int = 0,
    val aggregateCount: Int = 0,
    val questionChallengeStatusVO: QuestionChallengeStatusVO? = null,
    val challengeGrowthCurve: ChallengeGrowthCurve? = null
)
