/*
 * Forwards the caller's parameter map to the home API's getReportReadDetail and returns its
 * ReportReadInfo response without inspecting it.
 */
package com.lorrarex.home.ui.viewmodel

import com.lorrarex.core.http.BaseResponse
import com.lorrarex.home.api.getHomeApi
import com.lorrarex.home.bean.ReportReadInfo
import java.util.HashMap

suspend fun getReportReadDetail(
    params: HashMap<String, String>
): BaseResponse<ReportReadInfo> {
    return getHomeApi().getReportReadDetail(params)
}
