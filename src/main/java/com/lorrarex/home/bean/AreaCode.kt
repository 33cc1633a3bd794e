/*
 * Holds one country entry whose code, names and ISO fields are all nullable and mutable.
 */
package com.lorrarex.home.bean

data class AreaCode(
    var countryCode:String?,
    var name:String?,
    var nameEn:String?,
    var iso:String?,
)
