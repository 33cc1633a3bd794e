/*
 * Declares what every response wrapper exposes: a code, typed data and a message, with each
 * subclass deciding what counts as success.
 */
package com.lorrarex.core.http

/**
 * 泛型
 */
abstract class BaseResponse<T> {

    companion object {
        const val SUCCESS_CODE = 0
        /** 兑换码兑换成功 */
        const val CDK_REDEEM_SUCCESS_CODE = 3001
    }

    abstract val responseCode: Int

    abstract val responseData: T

    abstract val responseMsg: String

    abstract fun isSuccess(): Boolean

}
