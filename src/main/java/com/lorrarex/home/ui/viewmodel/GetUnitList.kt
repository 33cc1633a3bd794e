/*
 * Forwards the parameter map to the home API's getUnitList and returns the unit list typed as a
 * ZKResponse.
 */
package com.lorrarex.home.ui.viewmodel

import com.lorrarex.common.http.ZKResponse
import com.lorrarex.home.api.getHomeApi
import com.lorrarex.home.bean.UnitLeveBean
import java.util.HashMap

suspend fun getUnitList(params: HashMap<String, String>) : ZKResponse<List<UnitLeveBean>> {
    return getHomeApi().getUnitList(params)
}
