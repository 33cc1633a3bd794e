/*
 * Endpoints re-read the zk.host property on every access, so a change applies at once.
 */
package com.lorrarex.common.constant

object ZKConstant {

    object ZKHost {
        /** 服务端地址，系统属性 zk.host 可覆盖 */
        val BASE_URL: String
            get() = System.getProperty("zk.host") ?: "https://api.example.com/"

        /** 头像上传 */
        val UPLOAD_HEADER: String
            get() = BASE_URL + "upload/header"
    }
}
