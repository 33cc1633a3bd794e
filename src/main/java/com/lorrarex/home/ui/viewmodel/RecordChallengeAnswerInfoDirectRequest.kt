/*
 * Wraps the challenge report call so that invoking the object inside a coroutine sends its
 * parameter map through homeApi.
 */
package com.lorrarex.home.ui.viewmodel

import com.lorrarex.common.http.ZKResponse
import com.lorrarex.home.api.homeApi

internal class RecordChallengeAnswerInfoDirectRequest(
    private val params: HashMap<String, Any>
){
    suspend operator fun invoke(): ZKResponse<Any> = homeApi.reportChallenge(params)
}
