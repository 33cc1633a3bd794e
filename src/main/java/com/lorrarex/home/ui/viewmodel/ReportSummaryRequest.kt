/*
 * Invoking this wrapper in a coroutine posts the stored map to the summary-report endpoint.
 */
package com.lorrarex.home.ui.viewmodel

import com.lorrarex.common.http.ZKResponse
import com.lorrarex.home.api.homeApi

internal class ReportSummaryRequest(
    private val hashMap: HashMap<String, Any>
) {
    suspend operator fun invoke(): ZKResponse<Any> = homeApi.reportSummary(hashMap)
}
