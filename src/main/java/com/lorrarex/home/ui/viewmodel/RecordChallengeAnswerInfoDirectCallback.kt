/*
 * Turns a challenge-answer report response into a success flag plus an integer coin value,
 * accepting a number, a numeric string or any value whose text parses.
 */
package com.lorrarex.home.ui.viewmodel

import android.util.Log
import com.lorrarex.common.http.ZKResponse

internal class RecordChallengeAnswerInfoDirectCallback(
    private val callback: (isSuccess: Boolean, newJungleCoin: Int?) -> Unit
) : (ZKResponse<Any>) -> Unit {
    override fun invoke(response: ZKResponse<Any>) {
        Log.d("HomeViewModel", "挑战答题结果上报成功，响应: $response")
        // 将响应数据解析为整数
        val newCoin = when (val data = response.data) {
            is Number -> data.toInt()
            is String -> data.toIntOrNull()
            else -> data?.toString()?.toIntOrNull()
        }
        // The flag is true even when parsing fails, so data such as "abc" arrives as true with a
        // null coin.
        callback(true, newCoin)
    }
}
