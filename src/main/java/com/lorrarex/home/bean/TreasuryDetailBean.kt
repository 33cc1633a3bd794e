/*
 * Immutable value with an item's ids, name, title, content, cover, image and audio strings, plus
 * pageNum.
 */
package com.lorrarex.home.bean

data class TreasuryDetailBean(
    val id: Long,
    val name: String,
    val aid: Int,
    val content: String,
    val cover: String,
    val contentImage: String,
    val title: String,
    val audio: String,
    val pageNum: Int,
)
