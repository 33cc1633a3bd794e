/*
 * Takes no input and returns homeApi.getAssistant's KefuBean response directly.
 */
package com.lorrarex.home.ui.viewmodel

import com.lorrarex.core.http.BaseResponse
import com.lorrarex.home.api.homeApi
import com.lorrarex.home.bean.KefuBean

suspend fun getAssistant(): BaseResponse<KefuBean> {
    return homeApi.getAssistant()
}
