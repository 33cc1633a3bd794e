/*
 * Runs a fresh install under Robolectric, from the manifest's launcher activity through an
 * SMS-code login. It checks that login finishes by starting HomeActivity, then builds that
 * activity, waits for the expected text and prints each screen's texts.
 */
package com.lorrarex.home

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.lorrarex.home.ui.activity.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The start (README) and the login job: a fresh install opens the login screen, a login lands on home. */
class StartTest : AppTest() {
    @Test
    fun freshInstallLogsInAndLandsOnHome() {
        val app = RuntimeEnvironment.getApplication()
        // The launcher is looked up from the package's launch intent, so the test follows
        // whichever activity the manifest marks.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val login = Robolectric.buildActivity(launcher, launch).setup().get()
        show("login screen", login)
        login.findViewById<EditText>(R.id.etPhone).setText("13800000001")
        login.findViewById<View>(R.id.tvSendCode).performClick()
        // Sending runs asynchronously; reading the code before the server holds one would enter
        // null.
        waitUntil { server.lastSmsCode("13800000001") != null }
        login.findViewById<EditText>(R.id.etCode).setText(server.lastSmsCode("13800000001"))
        login.findViewById<View>(R.id.tvLogin).performClick()
        waitUntil { login.isFinishing }
        // Robolectric records started activities instead of running them, so home is built by hand
        // from this intent.
        val next = shadowOf(login).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, next.component!!.className)
        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
        waitUntil { "小明" in screenTexts(home) }
        show("home screen", home)
    }

    private fun show(title: String, activity: Activity) =
        println("== $title\n" + screenTexts(activity).joinToString("\n"))
}
