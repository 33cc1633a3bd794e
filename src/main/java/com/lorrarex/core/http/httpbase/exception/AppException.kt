package com.lorrarex.core.http.httpbase.exception

/**
 * 请求失败：服务端错误码与提示，网络异常时 errCode 为 -1
 */
class AppException(val errCode: Int, val errorMsg: String, cause: Throwable? = null) : Exception(errorMsg, cause)
