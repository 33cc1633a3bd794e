package com.lorrarex.home.bean

/**
 * 头像上传结果，data 为图片地址
 */
data class HeaderResult(
    val data: String?
)
