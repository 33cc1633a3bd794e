package com.lorrarex.home

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lorrarex.common.bean.User
import com.lorrarex.common.utils.SPUtils
import com.lorrarex.stub.StubServer
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.lorrarex.common.http.ZKRetrofit
import com.lorrarex.home.ui.service.AudioPlayService
import com.lorrarex.home.ui.service.ReadDetailService
import org.junit.After
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.net.HttpURLConnection
import java.net.URL

/** Base of the app's tests: the backend stand-in on a free port, the app pointed at it. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
abstract class AppTest {
    /** Binding a service hands back its binder, as Android does. */
    @Before
    fun bindServices() {
        val app = RuntimeEnvironment.getApplication()
        for (c in listOf(AudioPlayService::class.java, ReadDetailService::class.java)) {
            val binder = Robolectric.buildService(c).create().get().onBind(Intent(app, c))
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, c), ComponentName(app, c), binder)
        }
    }

    /** Lets the app's calls in flight end inside the test that made them. */
    @After
    fun settle() {
        val end = System.currentTimeMillis() + 5000
        while (ZKRetrofit.client.dispatcher.runningCallsCount() > 0 && System.currentTimeMillis() < end) Thread.sleep(10)
    }

    companion object {
        lateinit var server: StubServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = StubServer.start(0)
            System.setProperty("zk.host", server.baseUrl())
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()

        /** Runs the main looper until [done] holds, while calls finish on background threads. */
        fun waitUntil(seconds: Int = 10, done: () -> Boolean) {
            val end = System.currentTimeMillis() + seconds * 1000L
            while (true) {
                shadowOf(Looper.getMainLooper()).idle()
                if (done()) return
                check(System.currentTimeMillis() < end) { "timed out" }
                Thread.sleep(20)
            }
        }

        /** Binds [service] as the app does and returns what [get] takes from its binder. */
        fun <T> bound(service: Class<*>, get: (IBinder) -> T): T {
            val app = RuntimeEnvironment.getApplication()
            var s: T? = null
            app.bindService(Intent(app, service), object : ServiceConnection {
                override fun onServiceConnected(n: ComponentName?, b: IBinder?) { s = get(b!!) }
                override fun onServiceDisconnected(n: ComponentName?) {}
            }, Context.BIND_AUTO_CREATE)
            waitUntil { s != null }
            return s!!
        }

        /** Lets time pass on the main looper (delayed posts, click debounce). */
        fun pass(ms: Long) = ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS)

        /** Calls the backend stand-in at [path] as [token], posting [body] if given; returns its parsed reply. */
        fun api(path: String, body: String? = null, token: String = ""): JsonObject {
            val c = URL(server.baseUrl() + path).openConnection() as HttpURLConnection
            c.setRequestProperty("token", token)
            if (body != null) {
                c.doOutput = true
                c.setRequestProperty("Content-Type", "application/json")
                c.outputStream.use { it.write(body.toByteArray()) }
            }
            return c.inputStream.reader().use { JsonParser.parseReader(it).asJsonObject }
        }

        /** Logs [phone] in at the server (sms/sendCode, account/login) and returns its token; stores nothing. */
        fun session(phone: String): String {
            api("sms/sendCode?phoneNumber=$phone")
            return api("account/login", """{"phoneNumber":"$phone","verifyCode":"${server.lastSmsCode(phone)}"}""")["data"].asString
        }

        /** Logs [phone] in and stores it as the login screen does (sid, isLogin, the user bean if [user]); returns the token. */
        fun signIn(phone: String, user: Boolean = true): String = session(phone).also { token ->
            SPUtils.putStringSp("sid", token)
            SPUtils.putBooleanSp("isLogin", true)
            if (user) SPUtils.putUserBean(Gson().fromJson(api("user/getUserDetail", token = token)["data"], User::class.java))
        }

        /** The texts a user sees on [activity], top to bottom. */
        fun screenTexts(activity: Activity): List<String> {
            val out = ArrayList<String>()
            fun walk(v: View) {
                if (!v.isShown) return
                if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
                if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
            }
            walk(activity.window.decorView)
            return out
        }
    }
}
