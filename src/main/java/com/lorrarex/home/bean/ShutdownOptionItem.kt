package com.lorrarex.home.bean

import com.lorrarex.home.ui.service.AudioPlayServiceManager.ShutdownOption

/**
 * 定时关闭选项数据类
 */
data class ShutdownOptionItem(
    val option: ShutdownOption,
    val title: String,
    var description: String = "",
    var isSelected: Boolean = false,
    val needsInput: Boolean = false,  // 是否需要输入参数
    var inputValue: String = "",      // 输入的值
    val inputHint: String = "",       // 输入提示
    val validRange: String = ""       // 有效范围说明
)
