/*
 * Suspends on the home API's getHearLevelList call and returns its chapter list response
 * unchanged.
 */
package com.lorrarex.home.ui.viewmodel

import com.lorrarex.core.http.BaseResponse
import com.lorrarex.home.api.getHomeApi
import com.lorrarex.home.bean.ChapterListBean

suspend fun getHearLevelList() : BaseResponse<List<ChapterListBean>> {
    return getHomeApi().getHearLevelList()
}
