/*
 * Returns homeApi, which builds the service through ZKRetrofit on each call.
 */
package com.lorrarex.home.api

fun getHomeApi(): ZKHomeApi = homeApi
