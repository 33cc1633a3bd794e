/*
 * Checks the shared request handling as the screens meet it. A successful detail load ends as a
 * Success state that holds the user. A refused call reaches onFailed with its code and message,
 * and also shows a toast. An expired token posts one TokenInvalidEvent and leaves a 401 Error
 * state. The response converter reads both plain JSON and an AES-encrypted body. All tests share
 * the SPUtils prefs and the stub server from AppTest, so each test stores the sid it needs before
 * it opens a screen.
 */
package com.lorrarex.common

import androidx.lifecycle.Observer
import com.google.gson.reflect.TypeToken
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lorrarex.common.bean.TokenInvalidEvent
import com.lorrarex.common.ext.observeState
import com.lorrarex.common.http.ZKResponse
import com.lorrarex.common.http.aes.DecodeResponseBodyConverter
import com.lorrarex.common.utils.SPUtils
import com.lorrarex.common.utils.ZKGsonUtils
import com.lorrarex.core.http.httpbase.HttpResultState
import com.lorrarex.core.http.httpbase.exception.AppException
import com.lorrarex.home.AppTest
import com.lorrarex.home.ui.activity.AccountManagerActivity
import com.lorrarex.home.ui.activity.LoginPhoneActivity
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/** The rules the common layer adds to every call, as the screens meet them. */
class CommonLayerTest : AppTest() {
    @Test
    fun successFillsTheStateAndReachesOnSuccess() {
        // Only the token is stored here, with no user bean, so the phone and name on screen must
        // come from the screen's own detail call.
        SPUtils.putStringSp("sid", session("13800000002"))
        val account = Robolectric.buildActivity(AccountManagerActivity::class.java).setup().get()
        waitUntil { account.binding.tvPhone.text.toString() == "13800000002" }
        // The cast throws if the state is anything but Success, and that fails the test.
        val state = account.viewModel.detailData.value as HttpResultState.Success
        assertEquals("小红", state.data.nickName)
    }

    @Test
    fun failureCodeReachesOnFailedWithCodeAndMessage() {
        val login = Robolectric.buildActivity(LoginPhoneActivity::class.java).setup().get()
        var failure: AppException? = null
        login.observeState(login.viewModel.senCodeData) { onFailed { failure = it } }
        login.viewModel.sendCode(" ", "+86")
        waitUntil { failure != null }
        assertEquals(1 to "请输入手机号", failure!!.errCode to failure!!.errorMsg)
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun refusedTokenPostsTokenInvalidEvent() {
        SPUtils.putStringSp("sid", "expired")
        var events = 0
        val counter = Observer<TokenInvalidEvent> { events++ }
        LiveEventBus.get(TokenInvalidEvent::class.java).observeForever(counter)
        try {
            val account = Robolectric.buildActivity(AccountManagerActivity::class.java).setup().get()
            // The wait is for exactly one event, so a second event arriving before the check also
            // fails the test, by timing out.
            waitUntil { events == 1 }
            assertEquals("获取用户信息失败", ShadowToast.getTextOfLatestToast())
            assertEquals(401, (account.viewModel.detailData.value as HttpResultState.Error).error.errCode)
        } finally {
            // The observer is removed in finally so it cannot count events in later tests.
            LiveEventBus.get(TokenInvalidEvent::class.java).removeObserver(counter)
        }
    }

    @Test
    fun converterReadsPlainAndEncryptedBodies() {
        val gson = ZKGsonUtils.getGsonInstance()
        val type = TypeToken.getParameterized(ZKResponse::class.java, String::class.java)
        @Suppress("UNCHECKED_CAST")
        val converter = DecodeResponseBodyConverter(gson, gson.getAdapter(type) as com.google.gson.TypeAdapter<ZKResponse<String>>)
        val json = """{"code":0,"msg":"success","data":"小明"}"""
        assertEquals("小明", converter.convert(json.toResponseBody())!!.data)
        val key = "0123456789abcdef"
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding").apply { init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES")) }
        // %02x gives two lowercase hex digits per byte and treats a negative byte as unsigned, so
        // the byte -1 becomes "ff".
        val hex = cipher.doFinal(json.toByteArray()).joinToString("") { "%02x".format(it) }
        // The key text is placed in front of the hex, and the whole value is sent in quotes as a
        // JSON string.
        assertEquals("小明", converter.convert("\"$key$hex\"".toResponseBody())!!.data)
    }

}
