/*
 * Hands a read-report response to the optional success callback, or ignores it when none is set.
 */
package com.lorrarex.home.ui.viewmodel

import com.lorrarex.common.http.ZKResponse

internal class RecordReportReadSuccessHandler(
    private val onSuccess: ((ZKResponse<Int>) -> Unit)?
) : (ZKResponse<Int>) -> Unit {
    override fun invoke(response: ZKResponse<Int>) {
        onSuccess?.invoke(response)
    }
}
