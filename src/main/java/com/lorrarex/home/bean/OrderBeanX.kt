/*
 * Carries one order's fields as immutable values, with equality and copy generated from them.
 */
package com.lorrarex.home.bean

/**
 * Times stay unparsed strings, and the five nullable fields may be absent.
 */
data class OrderBeanX(
    val id: Int,
    val userId: Int,
    val goodsId: Int,
    val goodsTitle: String,
    val goodsPrice: Double?,
    val userOrderNo: String,
    val orderAmount: Double,
    val useMonth: Int,
    val useDay: Int,
    val startTime: String,
    val expireTime: String,
    val getType: String?,
    val payType: String?,
    val isRefund: Int,
    val levelId: Int?
)
