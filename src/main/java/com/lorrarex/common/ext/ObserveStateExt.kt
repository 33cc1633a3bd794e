/*
 * Observes a request's state LiveData, routing Success data and Error exceptions to handlers set
 * through ResultBuilder.
 */
package com.lorrarex.common.ext

import androidx.lifecycle.LifecycleOwner
import com.lorrarex.core.http.httpbase.HttpResultState
import com.lorrarex.core.http.httpbase.ResultStateWrapper
import com.lorrarex.core.http.httpbase.exception.AppException

class ResultBuilder<T> {
    /**
     * No-op defaults let a block set just one handler.
     */
    internal var success: (T) -> Unit = {}
    internal var failed: (AppException) -> Unit = {}

    fun onSuccess(block: (T) -> Unit) {
        success = block
    }

    fun onFailed(block: (AppException) -> Unit) {
        failed = block
    }
}

/**
 * Runs [block] on every Success or Error of [state] (Loading is skipped), then the matching
 * handler.
 */
fun <T> LifecycleOwner.observeState(state: ResultStateWrapper<T>, block: ResultBuilder<T>.() -> Unit) {
    // A fresh builder per emission re-runs block; if onSuccess is called twice in it, the last one
    // wins.
    state.observe(this) { result ->
        when (result) {
            is HttpResultState.Success -> ResultBuilder<T>().apply(block).success(result.data)
            is HttpResultState.Error -> ResultBuilder<T>().apply(block).failed(result.error)
            else -> {}
        }
    }
}

/**
 * Compiles to the same JVM signature as the extension above, hence the separate JVM name.
 */
@JvmName("observeStateOf")
fun <T> observeState(owner: LifecycleOwner, state: ResultStateWrapper<T>, block: ResultBuilder<T>.() -> Unit) =
    owner.observeState(state, block)
