/*
 * Wraps an error callback as a function object, and invoking it passes the AppException straight
 * to that callback.
 */
package com.lorrarex.home.ui.viewmodel

import com.lorrarex.core.http.httpbase.exception.AppException

class GetUnitListOnError(private val onError:(AppException) -> Unit) : ((AppException) -> Unit) {
    override fun invoke(exception: AppException) {
        onError(exception)
    }
}
