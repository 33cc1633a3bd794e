/*
 * Each read gets a fresh service bound to the current base URL.
 */
package com.lorrarex.home.api

import com.lorrarex.common.http.ZKRetrofit

val homeApi: ZKHomeApi
    get() = ZKRetrofit.create(ZKHomeApi::class.java)
