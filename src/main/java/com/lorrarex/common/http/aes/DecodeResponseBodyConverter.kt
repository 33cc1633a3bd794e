/*
 * Converts a Retrofit response body into T. A body wrapped in braces is parsed as plain JSON. Any
 * other body has its quotes stripped and its first 16 characters taken as the key factor. The hex
 * text after those characters is decrypted with AESUtils and the result is parsed by the adapter.
 */
package com.lorrarex.common.http.aes

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import okhttp3.ResponseBody
import retrofit2.Converter

class DecodeResponseBodyConverter<T>(val gson: Gson,val adapter: TypeAdapter<T>) :Converter<ResponseBody,T>{
    private val TAG = "Converter"
    override fun convert(responseBody:ResponseBody):T? {
        val response = responseBody.string()
        // Stripping quotes means a body sent as a JSON string literal yields its bare characters.
        val unquoted = response.replace("\"", "")
        return when{
            response.startsWith("{") && response.endsWith("}") -> {
                adapter.fromJson(response)
            }
            unquoted.isNotEmpty() && unquoted.length >= 16  -> {
                // 前 16 位为密钥因子，其余为十六进制密文
                val keyFactor = unquoted.take(16)
                adapter.fromJson(AESUtils.decrypt(hexStringToByteArray(unquoted.substring(16)), keyFactor))
            }
            else -> {
                // Bodies with fewer than 16 characters after unquoting, including empty ones,
                // yield null.
                null
            }
        }
    }

    /**
     * Each pair of hex digits becomes one byte, e.g. "0x1fa0" gives 0x1f and 0xa0 (-96); an odd
     * length leaves a one-digit last chunk.
     */
    private fun hexStringToByteArray(hexString: String): ByteArray {
        return hexString.removePrefix("0x")
            .chunked(2)
            .map { it.toInt(16).toByte() }
            .toByteArray()
    }
}
