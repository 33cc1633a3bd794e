/*
 * Suspending wrapper that sends the stored map to the read-report endpoint and returns its
 * integer-typed response.
 */
package com.lorrarex.home.ui.viewmodel

import com.lorrarex.common.http.ZKResponse
import com.lorrarex.home.api.homeApi

internal class RecordReportReadRequest(
    private val params: HashMap<String, Any>
) {
    suspend operator fun invoke(): ZKResponse<Int> = homeApi.recordReportRead(params)
}
