package com.lorrarex.common.http

import com.lorrarex.core.http.BaseResponse

/**
 * 接口返回：{"code": Int, "msg": String, "data": T}，code 为 0 或 3001（兑换码兑换成功）时成功
 */
class ZKResponse<T>(val code: Int, val msg: String, val data: T) : BaseResponse<T>() {

    override val responseCode: Int get() = code

    override val responseData: T get() = data

    override val responseMsg: String get() = msg

    override fun isSuccess(): Boolean = code == SUCCESS_CODE || code == CDK_REDEEM_SUCCESS_CODE
}
