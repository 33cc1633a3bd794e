/*
 * Holds a user's counts in four mastery levels for one recordDate.
 */
package com.lorrarex.home.bean

/**
 * Counts default to zero and recordDate defaults to an empty string.
 */
data class QuestionChallengeStatusVO(
    val userId:Int =0,
    val recordDate:String = "",
    val fullyMastered:Int=0,
    val familiar:Int=0,
    val fuzzy:Int=0,
    val unfamiliar:Int =0,

 )
