/*
 * Despite its name, delegates to homeApi.getHList and returns that chapterLevelBean list response
 * unchanged.
 */
package com.lorrarex.home.ui.viewmodel

import com.lorrarex.core.http.BaseResponse
import com.lorrarex.home.api.homeApi
import com.lorrarex.home.bean.chapterLevelBean

suspend fun getChapterList(): BaseResponse<List<chapterLevelBean>> {
    return homeApi.getHList()
}
