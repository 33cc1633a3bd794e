/*
 * Passes params straight to homeApi.getArticleListByLevel and returns its ChapterDetailBean list
 * response untouched.
 */
package com.lorrarex.home.ui.viewmodel

import com.lorrarex.core.http.BaseResponse
import com.lorrarex.home.api.homeApi
import com.lorrarex.home.bean.ChapterDetailBean

suspend fun getArticleListByLevel(params: HashMap<String, String>): BaseResponse<List<ChapterDetailBean>> {
    return homeApi.getArticleListByLevel(params)
}
