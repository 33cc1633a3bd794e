/*
 * Immutable list entry value; only readStatus is nullable.
 */
package com.lorrarex.home.bean

data class ChapterListBean(
    val levelName: String,
    val readStatus: Int?,
    val levelId: Int,
    val sort: Int,
    val cover: String
)
