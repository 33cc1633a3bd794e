/*
 * Passes params unchanged to homeApi.getEggDetail and returns its TreasuryDetailBean response
 * without inspecting it.
 */
package com.lorrarex.home.ui.viewmodel

import com.lorrarex.core.http.BaseResponse
import com.lorrarex.home.api.homeApi
import com.lorrarex.home.bean.TreasuryDetailBean

suspend fun getEggDetail(params: HashMap<String, String>): BaseResponse<TreasuryDetailBean>{
    return homeApi.getEggDetail(params)
}
