/*
 * Passes an AppException on to an optional error callback; when that callback is null the
 * exception is silently dropped.
 */
package com.lorrarex.home.ui.viewmodel

import com.lorrarex.core.http.httpbase.exception.AppException

internal class RecordReportReadErrorForwarder(
    private val onError: ((AppException) -> Unit)?
) : (AppException) -> Unit {
    override fun invoke(exception: AppException) {
        onError?.invoke(exception)
    }
}
