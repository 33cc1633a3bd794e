/*
 * Takes no arguments and returns the ChallengeHomeInfo response from homeApi.getChallengeGrowth
 * without changes.
 */
package com.lorrarex.home.ui.viewmodel

import com.lorrarex.core.http.BaseResponse
import com.lorrarex.home.api.homeApi
import com.lorrarex.home.bean.ChallengeHomeInfo

suspend fun getChallengeGrowth(): BaseResponse<ChallengeHomeInfo> {
    return homeApi.getChallengeGrowth()
}
