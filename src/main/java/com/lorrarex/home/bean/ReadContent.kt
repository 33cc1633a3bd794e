/*
 * Holds one piece of reading text; only content has no default.
 */
package com.lorrarex.home.bean

data class ReadContent(
    val isStart:Boolean =false,//是否开始
    val content:String,
    val hasAnnotation:Boolean =false,//是否有注释
)
