/*
 * Turns a failed challenge-answer report into the same callback shape, logging the exception and
 * passing false with no coin value.
 */
package com.lorrarex.home.ui.viewmodel

import android.util.Log
import com.lorrarex.core.http.httpbase.exception.AppException

internal class RecordChallengeAnswerInfoDirectErrorHandler(
    private val callback: (isSuccess: Boolean, newJungleCoin: Int?) -> Unit
) : (AppException) -> Unit {
    override fun invoke(exception: AppException) {
        Log.e("HomeViewModel", "挑战答题结果上报失败", exception)
        callback(false, null)
    }
}
