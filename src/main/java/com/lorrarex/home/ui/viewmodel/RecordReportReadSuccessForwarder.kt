/*
 * Relays a successful read-report response to an optional callback; a null callback makes the call
 * a no-op.
 */
package com.lorrarex.home.ui.viewmodel

import com.lorrarex.common.http.ZKResponse

internal class RecordReportReadSuccessForwarder(
    private val onSuccess: ((ZKResponse<Int>) -> Unit)?
) : (ZKResponse<Int>) -> Unit {
    override fun invoke(response: ZKResponse<Int>) {
        onSuccess?.invoke(response)
    }
}
