/*
 * Builds Retrofit services for the app. Every Retrofit shares one OkHttpClient that adds the token
 * header and chooses proxies, and instances are cached per base URL. Response bodies convert
 * through DecodeResponseBodyConverter and request bodies through Gson's standard converter, both
 * on the shared Gson.
 */
package com.lorrarex.common.http

import com.google.gson.reflect.TypeToken
import com.lorrarex.common.constant.ZKConstant
import com.lorrarex.common.http.aes.DecodeResponseBodyConverter
import com.lorrarex.common.utils.SPUtils
import com.lorrarex.common.utils.ZKGsonUtils
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.lang.reflect.Type
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI

object ZKRetrofit {

    /**
     * Sends the stored token (SP "sid") in the header "token" of every call. The system's proxy is
     * used only once "proxies_allowed" is on (the device-info screen's switch).
     */
    val client: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().header("token", SPUtils.getStringSp("sid", "")).build())
        }
        .proxySelector(object : ProxySelector() {
            // Runs on each select call, so the switch is read when routes are chosen, not when the
            // client is built.
            override fun select(uri: URI): List<Proxy> =
                if (SPUtils.getBooleanSp("proxies_allowed", false)) ProxySelector.getDefault().select(uri) else listOf(Proxy.NO_PROXY)

            override fun connectFailed(uri: URI, sa: SocketAddress, e: IOException) {}
        })
        .build()

    private val retrofits = HashMap<String, Retrofit>()

    /** One Retrofit per base URL, so a changed zk.host takes effect. */
    @Synchronized
    fun <T> create(service: Class<T>): T {
        // Read once so that the cache key and the Retrofit's base URL are the same string even if
        // zk.host changes during the call.
        val baseUrl = ZKConstant.ZKHost.BASE_URL
        return retrofits.getOrPut(baseUrl) {
            Retrofit.Builder().baseUrl(baseUrl).client(client).addConverterFactory(ConverterFactory).build()
        }.create(service)
    }

    private object ConverterFactory : Converter.Factory() {
        private val gson = ZKGsonUtils.getGsonInstance()
        private val gsonFactory = GsonConverterFactory.create(gson)

        /**
         * TypeToken keeps the full generic Type, such as a ZKResponse together with its data type,
         * so Gson builds the adapter for that exact response type.
         */
        override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> =
            DecodeResponseBodyConverter(gson, gson.getAdapter(TypeToken.get(type)))

        override fun requestBodyConverter(
            type: Type,
            parameterAnnotations: Array<Annotation>,
            methodAnnotations: Array<Annotation>,
            retrofit: Retrofit
        ): Converter<*, RequestBody>? = gsonFactory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit)
    }
}
