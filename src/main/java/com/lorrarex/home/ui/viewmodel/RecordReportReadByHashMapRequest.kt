/*
 * Holds a parameter map and, when invoked in a coroutine, posts it to the read-report endpoint.
 */
package com.lorrarex.home.ui.viewmodel

import com.lorrarex.common.http.ZKResponse
import com.lorrarex.home.api.homeApi

internal class RecordReportReadByHashMapRequest(
    private val hashMap: HashMap<String, Any>
) {
    suspend operator fun invoke(): ZKResponse<Int> = homeApi.recordReportRead(hashMap)
}
