/*
 * Uploads one local file as a multipart form to a given URL and sends the stored sid as the token
 * header, using one OkHttpClient that every call shares.
 */
package com.lorrarex.home.utils

import com.lorrarex.common.utils.SPUtils
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

object UploadRecordUtils {
    private val client = OkHttpClient()

    /**
     * Posts the file as the multipart part "file"; the callback runs on an OkHttp thread.
     */
    fun upLoadFile(url: String, filePath: String, callback: Callback) {
        val file = File(filePath)
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", file.name, file.asRequestBody("image/*".toMediaType()))
            .build()
        val request = Request.Builder().url(url)
            .header("token", SPUtils.getStringSp("sid", ""))
            .post(body)
            .build()
        // enqueue returns at once; the response or an IO failure reaches only the given callback.
        client.newCall(request).enqueue(callback)
    }
}
