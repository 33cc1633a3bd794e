package com.lorrarex.common.ext

import androidx.lifecycle.viewModelScope
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lorrarex.common.base.viewmodel.ZKBaseViewModel
import com.lorrarex.common.bean.TokenInvalidEvent
import com.lorrarex.common.http.ZKResponse
import com.lorrarex.core.http.httpbase.HttpResultState
import com.lorrarex.core.http.httpbase.ResultStateWrapper
import com.lorrarex.core.http.httpbase.exception.AppException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.cancellation.CancellationException

/**
 * Posts the result of [block] to [resultState]; [isShowDialog] posts Loading first.
 */
fun <T> ZKBaseViewModel<*>.request(
    block: suspend () -> ZKResponse<T>,
    resultState: ResultStateWrapper<T>,
    isShowDialog: Boolean = false
) {
    if (isShowDialog) resultState.postValue(HttpResultState.Loading)
    request(block, { resultState.postValue(HttpResultState.Success(it.data)) }, { resultState.postValue(HttpResultState.Error(it)) })
}

/**
 * Runs [block] on IO and calls back on the main thread: [success] with the whole response when
 * code is 0, else [error]. Code 401 also posts TokenInvalidEvent; a thrown exception becomes
 * AppException(-1, …).
 */
fun <T> ZKBaseViewModel<*>.request(
    block: suspend () -> ZKResponse<T>,
    success: (ZKResponse<T>) -> Unit,
    error: (AppException) -> Unit = {}
) {
    viewModelScope.launch {
        val response = try {
            withContext(Dispatchers.IO) { block() }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            error(AppException(-1, e.message ?: "网络异常", e))
            return@launch
        }
        if (response.isSuccess()) {
            success(response)
        } else {
            if (response.code == 401) LiveEventBus.get(TokenInvalidEvent::class.java).post(TokenInvalidEvent())
            error(AppException(response.code, response.msg))
        }
    }
}
