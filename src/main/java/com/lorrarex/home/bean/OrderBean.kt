package com.lorrarex.home.bean

/**
 * 新建订单
 */
data class OrderBean(
    val id: Int,
    val userOrderNo: String
)
