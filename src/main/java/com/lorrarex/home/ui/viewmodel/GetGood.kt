/*
 * Takes no arguments and delegates to homeApi.appList, returning its Good list response unchanged.
 */
package com.lorrarex.home.ui.viewmodel

import com.lorrarex.core.http.BaseResponse
import com.lorrarex.home.api.homeApi
import com.lorrarex.home.bean.Good

suspend fun getGood(): BaseResponse<List<Good>> {
    return homeApi.appList()
}
