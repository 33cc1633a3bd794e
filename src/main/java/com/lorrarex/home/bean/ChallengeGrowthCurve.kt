/*
 * Holds date labels and four integer series, each defaulting to an empty list when absent.
 */
package com.lorrarex.home.bean

data class ChallengeGrowthCurve(
    val recordDate: List<String> = emptyList(),
    val fullyMastered: List<Int> = emptyList(),
    val familiar: List<Int> = emptyList(),
    val fuzzy: List<Int> = emptyList(),
    val unfamiliar: List<Int> = emptyList()
)
