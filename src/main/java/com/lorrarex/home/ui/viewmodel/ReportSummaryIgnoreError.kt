/*
 * Singleton error handler that swallows summary-report failures without logging or rethrowing
 * them.
 */
package com.lorrarex.home.ui.viewmodel

import com.lorrarex.core.http.httpbase.exception.AppException

internal object ReportSummaryIgnoreError : (AppException) -> Unit {
    override fun invoke(exception: AppException) {
        // 忽略上报失败
    }
}
