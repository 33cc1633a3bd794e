package com.lorrarex.home.bean

/**
 * @ClassName:      SaveReadInfo
 */
data class SaveReadInfo(
    val aid: Int,               // 文章Id
    val readDetailId: Int,      // 阅读Id
    val playerProgress: Long =0L, // 播放进度
    val readDuration: Int,     // 阅读时间
    val readProgress: Int      // 阅读进度
)
