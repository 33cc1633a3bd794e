/*
 * Singleton success handler that accepts the summary-report response and discards it.
 */
package com.lorrarex.home.ui.viewmodel

import com.lorrarex.common.http.ZKResponse

internal object ReportSummaryIgnoreResponse : (ZKResponse<Any>) -> Unit {
    override fun invoke(response: ZKResponse<Any>) {
        // 不需要处理返回值
    }
}
