/*
 * Forwards the caller's parameter map to the home API's getReadGrowth and returns the growth
 * record response as received.
 */
package com.lorrarex.home.ui.viewmodel

import com.lorrarex.core.http.BaseResponse
import com.lorrarex.home.api.getHomeApi
import com.lorrarex.home.bean.GrowthRecordBean
import java.util.HashMap

suspend fun getReadGrowth(
    params: HashMap<String, String>
): BaseResponse<GrowthRecordBean> {
    return getHomeApi().getReadGrowth(params)
}
