package com.lorrarex.common.bean

/**
 * 用户信息，valid == 1 为会员
 */
data class User(
    val id: Int,
    val showId: String?,
    val phoneNumber: String?,
    val nickName: String?,
    val headImgUrl: String,
    val sex: Int,
    val birthday: String?,
    val valid: Int,
    val levelId: Int,
    val unitId: Int
)
