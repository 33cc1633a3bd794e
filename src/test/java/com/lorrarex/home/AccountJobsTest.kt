/*
 * Drives the account screens under Robolectric against the stub server from AppTest. It covers
 * login refusals, the area code list, the first profile after a new login, profile editing, the
 * home and mine tabs, update offers, settings pages, log out, account deletion and token expiry.
 * Tests sign in at the server when they need a token, act through the click, fill, pickBirthday,
 * pickAvatar and confirm helpers, and check toasts, started intents, prefs or the server's own
 * record read back with api. Helpers that change the update offer or the zk.host property restore
 * them in finally.
 */
package com.lorrarex.home

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.JsonObject
import com.lorrarex.common.utils.SPUtils
import com.lorrarex.home.ui.activity.*
import com.lorrarex.home.ui.service.AudioPlayService
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Login refusals, first profile, home and mine, settings, update, log out, delete account, token expiry. */
class AccountJobsTest : AppTest() {
    /**
     * The class name that the log out, delete and token-expiry tests expect as the next started
     * activity.
     */
    private val LOGIN = LoginPhoneActivity::class.java.name

    @Test
    fun loginRefusesEmptyPhoneAndWrongCode() {
        val login = open<LoginPhoneActivity>()
        // Sending a code before any phone is typed must be refused at once with the enter-phone
        // toast.
        click(login, R.id.tvSendCode)
        assertEquals("请输入手机号", toast())
        fill(login, R.id.etPhone, "13800000001")
        // A phone without a code is refused with the message that asks for both.
        click(login, R.id.tvLogin)
        assertEquals("请输入手机号和验证码", toast())
        fill(login, R.id.etCode, "1")
        click(login, R.id.tvLogin)
        // The wrong-code answer comes from the server, so the toast is awaited instead of read
        // right away, and the screen must stay open afterwards.
        waitUntil { toast() == "验证码错误" }
        assertFalse(login.isFinishing)
    }

    @Test
    fun areaCodeIsChosenFromTheCountryList() {
        val login = open<LoginPhoneActivity>()
        click(login, R.id.tvAreaCode)
        // The request intent is kept so the list's result can be handed back to login under the
        // same request.
        val request = shadowOf(login).nextStartedActivityForResult.intent
        val list = open<CountryCodeActivity>(request)
        waitUntil { "中国香港" in screenTexts(list) }
        // Tapping row 1 must finish the list with a result; the check below expects that row's
        // code to be +852.
        list.findViewById<RecyclerView>(R.id.mRv).getChildAt(1).performClick()
        assertTrue(list.isFinishing)
        // The list's result code and intent are delivered to login by hand, because the two
        // activities were built separately.
        shadowOf(login).receiveResult(request, shadowOf(list).resultCode, shadowOf(list).resultIntent)
        assertEquals("+852", login.findViewById<TextView>(R.id.tvAreaCode).text.toString())
    }

    @Test
    fun newUserFillsFirstProfileWithAvatarAndHomeShowsTheName() {
        val phone = "13900000011"
        val login = open<LoginPhoneActivity>()
        fill(login, R.id.etPhone, phone)
        click(login, R.id.tvSendCode)
        // lastSmsCode reads the code the server issued for this phone, and it stays null until the
        // send request has arrived.
        waitUntil { server.lastSmsCode(phone) != null }
        fill(login, R.id.etCode, server.lastSmsCode(phone))
        click(login, R.id.tvLogin)
        waitUntil { login.isFinishing }
        // Finishing login starts two activities, home and the first-profile screen. Each
        // nextStartedActivity call takes one intent off the queue, and keying them by class name
        // means their order does not matter.
        val started = List(2) { shadowOf(login).nextStartedActivity }.associateBy { it.component!!.className }
        assertEquals(setOf(HomeActivity::class.java.name, RegisterInfoActivity::class.java.name), started.keys)
        val reg = open<RegisterInfoActivity>(started[RegisterInfoActivity::class.java.name])
        fill(reg, R.id.editNickName, "小花")
        click(reg, R.id.optionGirl)
        // DatePicker months count from zero, so month 5 day 1 is stored as 2019-06-01.
        pickBirthday(reg, 2019, 5, 1)
        // A failed upload comes first, so the second pick also shows that the screen still uploads
        // after an error.
        pickAvatar(reg, fails = true)
        pickAvatar(reg)
        click(reg, R.id.ivSubmit)
        waitUntil { reg.isFinishing }
        // The profile is read back from the server using the token that the login screen stored.
        val user = detail(SPUtils.getStringSp("sid", ""))
        assertEquals(listOf("小花", "2", "2019-06-01"), user.fields("nickName", "sex", "birthday"))
        assertTrue(user["headImgUrl"].asString.startsWith(server.baseUrl() + "media/upload_"))
        val home = open<HomeActivity>()
        waitUntil { "小花" in screenTexts(home) }
    }

    @Test
    fun firstProfileAsksForMissingFieldsAndTheAvatarCanBeSkipped() {
        // signIn already stores the token and the user, so the first-profile screen is opened
        // directly.
        val token = signIn("13900000012")
        val reg = open<RegisterInfoActivity>()
        // Each refusal submits with one more field filled, in the order nickname, sex, birthday.
        refused(reg, "请输入昵称")
        fill(reg, R.id.editNickName, "小东")
        refused(reg, "请选择性别")
        click(reg, R.id.optionBoy)
        refused(reg, "请选择生日")
        pickBirthday(reg, 2018, 0, 2)
        click(reg, R.id.ivSubmit)
        // Submitting without an avatar shows a dialog; its skip button saves the profile without
        // one, so headImgUrl stays empty.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvSkip).performClick()
        waitUntil { reg.isFinishing }
        // optionBoy is stored as sex "1" and optionGirl as "2".
        assertEquals(listOf("小东", "1", ""), detail(token).fields("nickName", "sex", "headImgUrl"))
    }

    @Test
    fun mineOpensEditProfileFilledFromTheStoredUserAndSavesTheChanges() {
        val token = signIn("13800000002")
        val home = open<HomeActivity>()
        click(home, R.id.tvMine)
        // The head image on the mine tab opens the edit-profile screen.
        click(home, R.id.ivHead)
        val modify = next<ModifyActivity>(home)
        // The name, the birthday and the girl mark come from the user bean that signIn stored for
        // this phone.
        assertTrue(screenTexts(modify).containsAll(listOf("小红", "2017-09-10")))
        assertTrue(modify.findViewById<View>(R.id.ivGirlSelect).isShown)
        fill(modify, R.id.editNickName, "小红红")
        click(modify, R.id.optionBoy)
        // Month 8 is September, so the stored birthday becomes 2017-09-11.
        pickBirthday(modify, 2017, 8, 11)
        pickAvatar(modify, fails = true)
        pickAvatar(modify)
        click(modify, R.id.ivSubmit)
        waitUntil { modify.isFinishing }
        val user = detail(token)
        assertEquals(listOf("小红红", "1", "2017-09-11"), user.fields("nickName", "sex", "birthday"))
        assertTrue(user["headImgUrl"].asString.startsWith(server.baseUrl() + "media/upload_"))
    }

    @Test
    fun editProfileAsksForMissingNicknameSexAndBirthday() {
        signIn("13900000014")
        // Removes the prefs entry USER so the edit form opens empty, which the first refusal below
        // depends on.
        SPUtils.removeSp("USER")
        val modify = open<ModifyActivity>()
        refused(modify, "请输入昵称")
        fill(modify, R.id.editNickName, "小西")
        refused(modify, "请选择性别")
        click(modify, R.id.optionGirl)
        refused(modify, "请选择生日")
    }

    @Test
    fun homeAndMineTabsSwitchAndMineRefreshesOnReturn() {
        val token = signIn("13800000003")
        // The controller is kept so the activity can be paused and resumed later.
        val ctl = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = ctl.get()
        val pager = home.findViewById<ViewPager2>(R.id.homeViewPager)
        val tabs = listOf(home.findViewById<View>(R.id.tvHome), home.findViewById(R.id.tvMine))
        // True when page i is shown, tab i is selected and the other tab is not; 1 - i names the
        // other of the two tabs.
        fun on(i: Int) = pager.currentItem == i && tabs[i].isSelected && !tabs[1 - i].isSelected
        waitUntil { on(0) }
        tabs[1].performClick()
        waitUntil { on(1) }
        waitUntil { screenTexts(home).containsAll(listOf("小刚", "id:100003")) }
        val vip = home.findViewById<ImageView>(R.id.ivVip)
        assertEquals(R.drawable.ic_unvip, shadowOf(vip.drawable).createdFromResId)
        // The code is redeemed at the server directly, so the app learns of the VIP change only
        // when it reloads.
        api("giftCdk/redeemCdk", """{"cdkCode":"MONTH30"}""", token)
        // Pausing and resuming runs onResume, which must reload mine and swap the icon for the VIP
        // one.
        ctl.pause().resume()
        waitUntil { shadowOf(vip.drawable).createdFromResId == R.drawable.ic_vip }
        tabs[0].performClick()
        waitUntil { on(0) }
    }

    @Test
    fun newerVersionStartsAForcedDownloadAndSettingsShowsIt() = withUpdate("""{"alertUpdate":1,"minAppVersion":2}""") {
        signIn("13800000002")
        val home = open<HomeActivity>()
        val dialog = updateOffer()
        // With these fields the offer must come as a dialog that cannot be cancelled.
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        var install: Intent? = null
        // nextStartedActivity removes each intent it returns, so the elvis keeps the last intent
        // seen until the install view intent appears.
        waitUntil { install = shadowOf(home).nextStartedActivity ?: install; install?.action == Intent.ACTION_VIEW }
        assertTrue(install!!.data!!.path!!.endsWith("v1.1.0.apk"))
        val settings = open<SettingActivity>()
        // Settings marks the newer version with a red point and its text.
        assertTrue(settings.findViewById<View>(R.id.viewRedPoint).isShown)
        assertTrue("有新版本" in screenTexts(settings))
    }

    @Test
    fun minePrivacyPolicyOpensTheWebPage() {
        signIn("13800000001")
        val home = open<HomeActivity>()
        click(home, R.id.tvMine)
        click(home, R.id.tvPrivacy)
        val web = next<CommonWebActivity>(home)
        assertTrue("隐私政策" in screenTexts(web))
        assertEquals("https://assets.example/web/html/historyPrivacyPolicy.html", shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun deviceInfoShowsThePhoneAndFiveQuickTapsAllowProxies() {
        val settings = open<SettingActivity>()
        click(settings, R.id.tvDevices)
        val info = next<DevicesInfoActivity>(settings)
        assertTrue(screenTexts(info).containsAll(listOf("1.0.0", Build.MODEL, Build.VERSION.RELEASE)))
        assertTrue(info.findViewById<TextView>(R.id.tvNetworkValue).text.isNotBlank())
        val key = info.findViewById<View>(R.id.tvNetworkKey)
        key.performClick()
        // The 1100 ms gap breaks the run, so the four taps that follow, 300 ms apart, count as
        // only four in a row.
        pass(1100)
        repeat(4) { key.performClick(); pass(300) }
        assertFalse(SPUtils.getBooleanSp("proxies_allowed", false))
        // A fifth tap within the run allows proxies and toasts ok.
        key.performClick()
        assertEquals("ok", toast())
        assertTrue(SPUtils.getBooleanSp("proxies_allowed", false))
    }

    @Test
    fun versionRowSaysCurrentElseStartsTheDownload() {
        signIn("13800000001")
        val settings = open<SettingActivity>()
        click(settings, R.id.clVersionUpdate)
        // With the server's default offer, the row toasts that the app is already current.
        waitUntil { toast() == "已经是最新版了" }
        // Only the version is raised here, with no extra fields, and a tap on the same row must
        // still show the offer dialog.
        withUpdate("{}") {
            click(settings, R.id.clVersionUpdate)
            updateOffer()
        }
    }

    @Test
    fun logOutReturnsToLoginForgetsTheUserAndStopsPlayback() {
        signIn("13800000001")
        val account = open<AccountManagerActivity>()
        waitUntil { "13800000001" in screenTexts(account) }
        click(account, R.id.tvLogout)
        confirm("确定要退出吗？")
        val login = shadowOf(account).nextStartedActivity
        assertEquals(LOGIN, login.component!!.className)
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0 && account.isFinishing)
        // Log out clears the user bean, empties sid and resets isLogin.
        assertEquals(listOf(null, "", false), listOf(SPUtils.getUserBean(), SPUtils.getStringSp("sid", ""), SPUtils.getBooleanSp("isLogin", false)))
        // Log out sends the audio service a start intent; that intent is replayed into a fresh
        // service, which must stop itself.
        val stop = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        val service = Robolectric.buildService(AudioPlayService::class.java, stop).create().startCommand(0, 1).get()
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun deletingTheAccountReturnsToLoginAndVoidsTheToken() {
        val token = signIn("13900000013")
        val account = open<AccountManagerActivity>()
        click(account, R.id.baseTvRight)
        confirm("确定要注销该账号吗？")
        // The screen finishes only after the server has answered, so the wait comes before the
        // toast check.
        waitUntil { account.isFinishing }
        assertEquals("注销成功", toast())
        assertEquals(LOGIN, started(account))
        // The old token is refused with code 401 afterwards.
        assertEquals(401, api("user/getUserDetail", token = token)["code"].asInt)
    }

    @Test
    fun refusedTokenSendsHomeBackToLogin() {
        signIn("13800000001")
        // The token is replaced after sign-in, so a user bean is stored until the refusal clears
        // it.
        SPUtils.putStringSp("sid", "expired")
        val home = open<HomeActivity>()
        // Home's first call gets a 401, after which home must finish, start login and drop the
        // stored user.
        waitUntil { home.isFinishing }
        assertEquals(LOGIN, started(home))
        assertNull(SPUtils.getUserBean())
    }

    private fun detail(token: String) = api("user/getUserDetail", token = token)["data"].asJsonObject

    /** Runs [block] while the server offers version 1.1.0 (code 2) with these extra fields. */
    private fun withUpdate(fields: String, block: () -> Unit) {
        // The base offer is set first, and the second call lays the extra fields over it.
        server.setUpdate("""{"versionCode":2,"appVersion":"1.1.0"}""")
        server.setUpdate(fields)
        try {
            block()
        } finally {
            // This runs even when block fails, so later tests see version 1.0.0, code 1 and no
            // alert.
            server.setUpdate("""{"versionCode":1,"appVersion":"1.0.0","alertUpdate":0,"minAppVersion":1}""")
        }
    }

    /**
     * setup runs the activity through create, start and resume, so its views are ready when it is
     * returned.
     */
    private inline fun <reified T : Activity> open(intent: Intent? = null) = Robolectric.buildActivity(T::class.java, intent).setup().get()

    /** Opens the activity [from] started last, which must be a [T]. */
    private inline fun <reified T : Activity> next(from: Activity): T {
        // Takes one started intent off the shadow's queue; the class check fails the test if it
        // opens any other screen.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(T::class.java.name, intent.component!!.className)
        return open<T>(intent)
    }

    /** Waits for the download offer of version 1.1.0. */
    private fun updateOffer(): AlertDialog {
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        // The title check fails the test if the showing alert is some other dialog.
        return ShadowAlertDialog.getLatestAlertDialog().also { assertEquals("发现新版本 1.1.0", shadowOf(it).title) }
    }

    private fun refused(activity: Activity, message: String) {
        click(activity, R.id.ivSubmit)
        assertEquals(message, toast())
    }

    /**
     * The class name of the next started activity; this throws if none was started.
     */
    private fun started(from: Activity) = shadowOf(from).nextStartedActivity.component!!.className

    private fun fill(activity: Activity, id: Int, text: String?) = activity.findViewById<EditText>(id).setText(text)

    /**
     * Each named field must be present in the object, or the call fails.
     */
    private fun JsonObject.fields(vararg names: String) = names.map { this[it].asString }

    private fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        // 600 ms of main-looper time lets delayed posts run and the click debounce lapse before
        // the next action.
        pass(600)
    }

    private fun pickBirthday(activity: Activity, year: Int, month: Int, day: Int) {
        click(activity, R.id.flSelect)
        // The birthday row must open a DatePickerDialog; any other latest dialog fails the cast.
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(year, month, day)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { !picker.isShowing }
    }

    /** Checks the shown CommonDialog asks [question] and confirms it. */
    private fun confirm(question: String) {
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(question, dialog.findViewById<TextView>(R.id.tvContent).text.toString())
        dialog.findViewById<View>(R.id.tvSure).performClick()
        // Runs the main looper once so the work posted by the sure button takes place.
        waitUntil { true }
    }

    /**
     * Picks a gallery photo through PhotoDialog and waits until it is uploaded; if [fails], the upload
     * URL answers 404 with a text page, and the screen must say so and keep its avatar.
     */
    private fun pickAvatar(activity: Activity, fails: Boolean = false) {
        click(activity, R.id.ivAvatar)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvAlbum).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult.intent
        val photo = Uri.parse("content://media/external/images/media/7")
        // The content URI is backed by a local PNG so the app can open and read the picked photo.
        shadowOf(activity.contentResolver).registerInputStream(photo, File("stubs/backend/media/cover1.png").inputStream())
        // headerUrl is read by reflection before the pick, so the check can tell whether it
        // changed.
        val before = field(activity, "headerUrl")
        if (fails) System.setProperty("zk.host", server.baseUrl() + "media/")
        try {
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(photo))
            waitUntil { if (fails) toast() == "头像上传失败" else field(activity, "headerUrl") != before }
        } finally {
            // Restored in finally, so later calls reach the server root even if the wait times
            // out.
            System.setProperty("zk.host", server.baseUrl())
        }
        // A failed upload must leave headerUrl as it was, and a good upload must change it.
        assertEquals(fails, field(activity, "headerUrl") == before)
    }

    /**
     * getDeclaredField finds only fields declared on the activity's own class, not those on its
     * superclasses.
     */
    private fun field(o: Any, name: String) = o.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(o)

    /**
     * The text of the latest toast, or null if none has shown.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()
}
