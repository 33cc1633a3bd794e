/*
 * Takes no arguments and returns homeApi.getChallengeQuestionList's response, a mutable ArrayList
 * of ChallengeBean, unchanged.
 */
package com.lorrarex.home.ui.viewmodel

import com.lorrarex.core.http.BaseResponse
import com.lorrarex.home.api.homeApi
import com.lorrarex.home.bean.ChallengeBean

suspend fun getChallengeQuestionList(): BaseResponse<ArrayList<ChallengeBean>> {
    return homeApi.getChallengeQuestionList()
}
