package com.lorrarex.home.bean

import com.google.gson.annotations.SerializedName
import com.lorrarex.home.bean.post.GuideAnswerErrorCount

/**
 * @ClassName:      ReportReadInfo
 */
data class ReportReadInfo(
    @SerializedName("aid")
    val aid: Int,
    @SerializedName("cover")
    val cover: String,
    @SerializedName("duration")
    val duration: Int,
    @SerializedName("errorCount")
    val errorCount: List<GuideAnswerErrorCount>,
    @SerializedName("finishTime")
    val finishTime: String,
    @SerializedName("readCount")
    val readCount: Int,
    @SerializedName("readNum")
    val readNum: Int,
    @SerializedName("readDetailId")
    val readDetailId: Int,
    @SerializedName("readTime")
    val readTime: String,
    @SerializedName("shareUrl")
    val shareUrl: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("totalDuration")
    val totalDuration: Int,
    @SerializedName("totalWordNum")
    val totalWordNum: Int,
    @SerializedName("wordNum")
    val wordNum: Int
)
