/*
 * Re-reads the saved read info from preferences on each access.
 */
package com.lorrarex.home.bean

val lastSaveReadInfo: SaveReadInfo?
    get() = getLastSaveReadInfo()
