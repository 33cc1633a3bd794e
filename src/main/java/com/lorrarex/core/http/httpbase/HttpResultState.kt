/*
 * With out T, the Nothing-typed Loading and Error fit every HttpResultState<T>, so one Loading
 * object serves all wrappers.
 */
package com.lorrarex.core.http.httpbase

import com.lorrarex.core.http.httpbase.exception.AppException

/**
 * 请求状态
 */
sealed class HttpResultState<out T> {

    object Loading : HttpResultState<Nothing>()

    data class Success<out T>(val data: T) : HttpResultState<T>()

    data class Error(val error: AppException) : HttpResultState<Nothing>()
}
