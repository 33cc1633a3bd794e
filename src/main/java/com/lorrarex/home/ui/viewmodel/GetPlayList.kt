/*
 * Suspends on the home API's getPlayList call, which takes no parameters, and returns its chapter
 * detail list unchanged.
 */
package com.lorrarex.home.ui.viewmodel

import com.lorrarex.core.http.BaseResponse
import com.lorrarex.home.api.getHomeApi
import com.lorrarex.home.bean.ChapterDetailBean

suspend fun getPlayList() : BaseResponse<List<ChapterDetailBean>>{
    return getHomeApi().getPlayList()
}
