/*
 * Holds one egg entry with its article, unit and cover, plus an integer isGet flag.
 */
package com.lorrarex.home.bean

data class ArticleEggPage(
    val eggId: Int,
    val name: String,
    val aid: Int,
    val title: String,
    val unitId: Int,
    val unitName: String,
    val cover: String,
    val isGet: Int
)
