/*
 * Forwards params unchanged to homeApi.getCountryList and returns its AreaCode ArrayList response
 * as received.
 */
package com.lorrarex.home.ui.viewmodel

import com.lorrarex.core.http.BaseResponse
import com.lorrarex.home.api.homeApi
import com.lorrarex.home.bean.AreaCode

suspend fun getCountryList(params: HashMap<String, String>): BaseResponse<ArrayList<AreaCode>> {
    return homeApi.getCountryList(params)
}
