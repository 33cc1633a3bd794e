/*
 * Holds one challenge question and its options. The mutable selectedOption and isCorrect fields
 * start null and record the user's answer.
 */
package com.lorrarex.home.bean

data class ChallengeBean(
    val id: Int,
    val aid: Int,
    val title: String,
    val content: String, // 题干文字
    val contentAudio: String, // 题干音频
    val cover: String, // 题干封面
    val optionList: List<OptionBean> = emptyList(), // 选项列表
    val rightAnswers: String, // 正确答案
    var selectedOption: String? = null, // 用户选择的选项
    var isCorrect: Boolean? = null, // 是否正确
    val isNewQuestion: Int = 1 // 是否为新题目
) {
    /**
     * One answer choice; its mutable isSelected and isCorrectAnswer flags start false.
     */
    data class OptionBean(
        var option: String,
        var optionAudioUrl: String,
        var isSelected: Boolean = false,
        var isCorrectAnswer: Boolean = false
    )
}
