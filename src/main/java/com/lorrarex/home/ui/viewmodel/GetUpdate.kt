/*
 * Forwards the parameter map to the home API's getAppVersion call and returns its UpdateInfo
 * response as received.
 */
package com.lorrarex.home.ui.viewmodel

import com.lorrarex.core.http.BaseResponse
import com.lorrarex.home.api.getHomeApi
import com.lorrarex.home.bean.UpdateInfo
import java.util.HashMap

suspend fun getUpdate(params: HashMap<String, String>): BaseResponse<UpdateInfo> {
    return getHomeApi().getAppVersion(params)
}
