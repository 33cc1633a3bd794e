/*
 * Holds a list of ArticleEggPage entries with total and page counts.
 */
package com.lorrarex.home.bean

data class TreasuryBean(val total: Int, val list: List<ArticleEggPage>, val pages: Int)
