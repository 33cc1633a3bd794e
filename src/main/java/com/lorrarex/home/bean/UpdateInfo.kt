package com.lorrarex.home.bean

/**
 * 版本更新信息
 */
data class UpdateInfo(
    val versionCode: Int,
    val appVersion: String,
    val updateAppUrl: String,
    val updateInfo: String,
    val alertUpdate: Int,
    val forceUpdate: Int,
    val minAppVersion: Int
)
