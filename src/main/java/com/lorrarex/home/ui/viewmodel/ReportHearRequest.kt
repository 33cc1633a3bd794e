/*
 * When invoked from a coroutine, sends the stored string map to the hear-report endpoint and
 * returns the untyped response.
 */
package com.lorrarex.home.ui.viewmodel

import com.lorrarex.common.http.ZKResponse
import com.lorrarex.home.api.homeApi

/** 调用 reportHear 上报接口 */
internal class ReportHearRequest(
    private val params: HashMap<String, String>
) {
    suspend operator fun invoke(): ZKResponse<Any> = homeApi.reportHear(params)
}
