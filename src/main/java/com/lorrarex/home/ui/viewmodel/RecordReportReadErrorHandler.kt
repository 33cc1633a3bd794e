/*
 * Forwards an AppException to the optional error callback, and does nothing when no callback was
 * given.
 */
package com.lorrarex.home.ui.viewmodel

import com.lorrarex.core.http.httpbase.exception.AppException

internal class RecordReportReadErrorHandler(
    private val onError: ((AppException) -> Unit)?
) : (AppException) -> Unit {
    override fun invoke(exception: AppException) {
        onError?.invoke(exception)
    }
}
