/*
 * Read-only value holder except for isSelect, a mutable flag defaulting to false.
 */
package com.lorrarex.home.bean

/**
 * isSelect is in the generated equals and hashCode, so mutating it changes both.
 */
data class Good(
    val id: Int,
    val title: String,
    val detail: String,
    val originalPrice: Int,
    val currentPrice: Double,
    val goodsType: Int,
    val goodsTypeText: String,
    val thumbnailImg: String,
    val headImg: String,
    val bodyImg: String,
    val buyLimit: Int,
    val goodsKey: String,
    val appGoods: Int,
    val appGoodsText: String,
    var isSelect: Boolean = false
)
