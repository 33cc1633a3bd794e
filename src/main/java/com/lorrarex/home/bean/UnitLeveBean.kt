/*
 * Gson-mapped record for one unit, with its level id, sort position, read statuses and an optional
 * summary video.
 */
package com.lorrarex.home.bean

import com.google.gson.annotations.SerializedName

/**
 * Each SerializedName key equals its property name, so renaming a property keeps the JSON key;
 * only summaryVideo and readStatusText are nullable.
 */
data class UnitLeveBean(
    @SerializedName("unitId")
    val unitId: Int,
    @SerializedName("levelId")
    val levelId: Int,
    @SerializedName("unitName")
    val unitName: String,
    @SerializedName("sort")
    val sort: Int,
    @SerializedName("summaryVideo")
    val summaryVideo: String? = null,
    @SerializedName("readStatus")
    val readStatus: Int,
    @SerializedName("summaryReadStatus")
    val summaryReadStatus: Int,
    @SerializedName("readStatusText")
    val readStatusText: String? = null,
)
