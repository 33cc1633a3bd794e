/*
 * Passes params unchanged to homeApi.getEggList and returns its TreasuryBean response, not a list,
 * as received.
 */
package com.lorrarex.home.ui.viewmodel

import com.lorrarex.core.http.BaseResponse
import com.lorrarex.home.api.homeApi
import com.lorrarex.home.bean.TreasuryBean

suspend fun getEggList(params: HashMap<String, String>): BaseResponse<TreasuryBean>{
    return homeApi.getEggList(params)
}
