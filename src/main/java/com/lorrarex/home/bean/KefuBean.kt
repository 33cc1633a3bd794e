package com.lorrarex.home.bean

/**
 * 助教/客服：二维码图片与微信号
 */
data class KefuBean(
    val imgUrl: String?,
    val weChat: String?
)
