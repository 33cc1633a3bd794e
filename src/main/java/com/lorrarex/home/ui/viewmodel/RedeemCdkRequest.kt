/*
 * Suspending wrapper that submits the stored string parameters to the redeem endpoint and returns
 * the response carrying the redemption result.
 */
package com.lorrarex.home.ui.viewmodel

import com.lorrarex.core.http.BaseResponse
import com.lorrarex.home.api.homeApi
import com.lorrarex.home.bean.CdkRedeemResult

/** 调用 CDK 兑换接口 */
internal class RedeemCdkRequest(private val params: HashMap<String, String>) {
    suspend operator fun invoke(): BaseResponse<CdkRedeemResult> = homeApi.redeemCdk(params)
}
