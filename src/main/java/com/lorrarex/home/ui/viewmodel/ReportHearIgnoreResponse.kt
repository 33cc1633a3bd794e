/*
 * Stateless response handler that discards the hear-report result, for use wherever a callback is
 * required.
 */
package com.lorrarex.home.ui.viewmodel

import com.lorrarex.common.http.ZKResponse

internal object ReportHearIgnoreResponse : (ZKResponse<Any>) -> Unit {
    override fun invoke(response: ZKResponse<Any>) {
        // 不需要处理返回值
    }
}
