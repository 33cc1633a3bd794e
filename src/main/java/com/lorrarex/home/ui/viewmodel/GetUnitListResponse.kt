/*
 * Calls the same home API getUnitList endpoint as getUnitList, but declares the result as a
 * BaseResponse of units instead.
 */
package com.lorrarex.home.ui.viewmodel

import com.lorrarex.core.http.BaseResponse
import com.lorrarex.home.api.getHomeApi
import com.lorrarex.home.bean.UnitLeveBean
import java.util.HashMap

suspend fun getUnitListResponse(params: HashMap<String, String>) : BaseResponse<List<UnitLeveBean>> {
    return getHomeApi().getUnitList(params)
}
