/*
 * Forwards the params map unchanged to homeApi.getArticleList and returns the response untouched.
 */
package com.lorrarex.home.ui.viewmodel

import com.lorrarex.core.http.BaseResponse
import com.lorrarex.home.api.homeApi
import com.lorrarex.home.bean.ArticleLeveBean

suspend fun getArticleList(params: HashMap<String, String>): BaseResponse<List<ArticleLeveBean>> {
    return homeApi.getArticleList(params)
}
