package com.lorrarex.home.bean

import com.google.gson.annotations.SerializedName

/**
 * CDK 兑换结果
 */
data class CdkRedeemResult(
    @SerializedName("cdkCode")
    val cdkCode: String,
    @SerializedName("goodsId")
    val goodsId: Int,
    @SerializedName("goodsTitle")
    val goodsTitle: String,
    @SerializedName("id")
    val id: Int,
    @SerializedName("userId")
    val userId: Any
)
