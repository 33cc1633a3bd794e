/*
 * Immutable value holder for one chapter's detail; readStatus alone may be null, so readers must
 * handle its absence.
 */
package com.lorrarex.home.bean

data class ChapterDetailBean(
    val unitName: String,
    val contentText: String,
    val contentAudio: String,
    val contentBgm: String,
    val id: Int,
    val readStatus: Int?,
    val title: String,
    val readCount: Int,
    val hearCount: Int,
    val audioDuration: Int,
    val cover: String,
    val openingEnd: Int
)
