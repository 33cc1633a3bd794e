/*
 * Tests the membership screens reached from the Mine tab of HomeActivity: the goods list for
 * buying VIP, the order list, redeeming gift codes and the tutor or service QR page. Each test
 * signs a phone number in, optionally prepares server state through api and server, and then opens
 * a screen with openFromMine, which builds the next activity from the intent that the home screen
 * started. Redeem tests go through submit, which waits for the RedeemVipResultDialog. Results are
 * checked both on screen and against the server's order list and user detail.
 */
package com.lorrarex.home

import android.app.Activity
import android.app.Dialog
import android.content.ContentUris
import android.provider.MediaStore.Images.Media
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrarex.common.utils.SPUtils
import com.lorrarex.home.ui.activity.DialogAddTutorActivity
import com.lorrarex.home.ui.activity.HomeActivity
import com.lorrarex.home.ui.dialog.RedeemVipResultDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream

/** Membership: buying VIP, the order list, VIP gift codes and contacting the tutor. */
class MembershipJobsTest : AppTest() {
    @Test
    fun purchaseCreatesAnUnpaidOrderThatIsNotListedAndUserStaysWithoutVip() {
        // The token is kept so the server can be queried after the UI flow.
        val token = signIn("13900001201")
        val buy = openFromMine(R.id.tvPurchase)
        val goods = buy.findViewById<RecyclerView>(R.id.rvGoods)
        // The goods list fills asynchronously; two goods are expected, and the second child is
        // tapped to buy.
        waitUntil { goods.childCount == 2 }
        assertEquals(listOf("购买会员", "年度会员", "¥198.0", "365天畅读全部故事", "月度会员", "¥28.0", "30天畅读全部故事"), screenTexts(buy))
        goods.getChildAt(1).performClick()
        waitUntil { "下单成功" in screenTexts(buy) }
        // Placing an order without paying adds nothing to the order list and leaves valid at 0.
        assertEquals(0, api("orderInfo/getOrderList", token = token)["data"].asJsonArray.size())
        assertEquals(0, api("user/getUserDetail", token = token)["data"].asJsonObject["valid"].asInt)
    }

    @Test
    fun ordersListTitleAmountDurationExpiryStatusAndNumber() {
        val token = signIn("13900001202")
        // Goods 1 is ordered and then paid on the test server, goods 2 is ordered but left unpaid,
        // and a code is redeemed, so three orders exist but only two are paid.
        val no = api("payment/createOrder", """{"goodsId":"1","payType":"3"}""", token)["data"].asJsonObject["userOrderNo"].asString
        server.payOrder(no)
        api("payment/createOrder", """{"goodsId":"2","payType":"3"}""", token)
        api("giftCdk/redeemCdk", """{"cdkCode":"MONTH30"}""", token)
        // Expiry times and order numbers come from the server so the screen can be compared with
        // them exactly.
        val stored = api("orderInfo/getOrderList", token = token)["data"].asJsonArray.map { it.asJsonObject }
        val orders = openFromMine(R.id.tvOrder)
        waitUntil { orders.findViewById<RecyclerView>(R.id.myRv).childCount == 2 }
        // Expected rows: the paid yearly order at 198.0 shown as 12 months, then the redeemed
        // monthly one at 0.0 shown as 30 days; the unpaid order must not appear.
        assertEquals(listOf("我的订单",
            "年度会员", "¥198.0", "12月", stored[0]["expireTime"].asString, "使用中", "订单编号：$no",
            "月度会员", "¥0.0", "30天", stored[1]["expireTime"].asString, "使用中", "订单编号：" + stored[1]["userOrderNo"].asString),
            screenTexts(orders))
    }

    @Test
    fun ordersShowTheEmptyTextWithNone() {
        signIn("13900001203")
        val orders = openFromMine(R.id.tvOrder)
        waitUntil { orders.findViewById<View>(R.id.tvNoOrder).isShown }
        assertEquals(listOf("我的订单", "暂无订单"), screenTexts(orders))
    }

    @Test
    fun redeemValidCodeShowsGoodsTitleAndMakesUserVip() {
        signIn("13900001204")
        // The home controller is kept so the same home screen can be resumed later and its VIP
        // icon rechecked.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val vip = home.get().findViewById<ImageView>(R.id.ivVip)
        val redeem = openFromMine(R.id.tvRedeemVip, home)
        assertEquals(R.drawable.ic_unvip, shadowOf(vip.drawable).createdFromResId)
        // The code is padded with spaces, so the redeem screen must trim input before sending it.
        val dialog = submit(redeem, " VIP2026 ")
        assertEquals("年度会员", text(dialog, R.id.tvGoodsTitle))
        assertFalse(dialog.findViewById<View>(R.id.tvErrorMsg).isShown)
        dialog.findViewById<View>(R.id.ivSubmit).performClick()
        assertFalse(dialog.isShowing)
        redeem.findViewById<View>(R.id.ivBack).performClick()
        assertTrue(redeem.isFinishing)
        // Restarting and resuming home is what refreshes the VIP icon to the VIP drawable.
        home.restart().resume()
        waitUntil { shadowOf(vip.drawable).createdFromResId == R.drawable.ic_vip }
    }

    @Test
    fun redeemUsedOrUnknownCodeShowsTheServersMessage() {
        val token = signIn("13900001205")
        val redeem = openFromMine(R.id.tvRedeemVip)
        // Each bad code must show the server's own message in the dialog, hide the goods title,
        // and close on the close button.
        for ((code, msg) in listOf("USED2025" to "兑换码已被使用", "NOSUCH1" to "兑换码不存在")) {
            val dialog = submit(redeem, code)
            assertEquals(msg, text(dialog, R.id.tvErrorMsg))
            assertFalse(dialog.findViewById<View>(R.id.tvGoodsTitle).isShown)
            dialog.findViewById<View>(R.id.ivClose).performClick()
            assertFalse(dialog.isShowing)
        }
        // After both failures the account is still not VIP.
        assertEquals(0, api("user/getUserDetail", token = token)["data"].asJsonObject["valid"].asInt)
    }

    @Test
    fun redeemWithAnEmptyFieldIsRefused() {
        signIn("13900001206")
        val redeem = openFromMine(R.id.tvRedeemVip)
        // An input of only spaces counts as empty and gets the local error text.
        assertEquals("请输入兑换码", text(submit(redeem, "  "), R.id.tvErrorMsg))
    }

    @Test
    fun contactShowsTheAssistantsQrToVipAndSavesItToPictures() {
        signIn("13800000002")
        val tutor = openFromMine(R.id.tvContact) as DialogAddTutorActivity
        val qr = tutor.findViewById<ImageView>(R.id.ivQrCode)
        waitUntil { qr.drawable != null }
        // This account gets the tutor QR image.
        assertTrue(tutor.imageUrl!!.endsWith("media/qr_tutor.png"))
        val save = tutor.findViewById<ImageView>(R.id.ivAddTeacher)
        assertEquals(R.drawable.ic_add_teacher, shadowOf(save.drawable).createdFromResId)
        val pictures = shadowOf(tutor.contentResolver)
        val jpeg = ByteArrayOutputStream()
        // Routes writes to the first image row in the external media store into an in-memory
        // buffer, so the saved image bytes can be checked.
        pictures.registerOutputStream(ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, 1), jpeg)
        save.performClick()
        // The update is the last store step, so its presence means the save has finished.
        waitUntil { pictures.updateStatements.isNotEmpty() }
        // Exactly one row is inserted, with the image's file name and the Pictures sub-folder as
        // its relative path.
        val row = pictures.insertStatements.single()
        assertEquals(Media.EXTERNAL_CONTENT_URI, row.uri)
        assertEquals("qr_tutor.png", row.contentValues.getAsString(Media.DISPLAY_NAME))
        assertEquals("Pictures/SQGeneralKnowledge", row.contentValues.getAsString(Media.RELATIVE_PATH))
        // The row is finished by setting IS_PENDING back to 0.
        assertEquals(0, pictures.updateStatements.single().contentValues.getAsInteger(Media.IS_PENDING))
        assertTrue(jpeg.size() > 0)
        assertEquals("二维码已保存到相册，前往微信扫码添加即可", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun contactShowsCustomerServiceQrToNonVip() {
        signIn("13900001207")
        val tutor = openFromMine(R.id.tvContact) as DialogAddTutorActivity
        waitUntil { tutor.imageUrl != null }
        // Other accounts get the customer-service QR image and a different button image.
        assertTrue(tutor.imageUrl!!.endsWith("media/qr_service.png"))
        val save = tutor.findViewById<ImageView>(R.id.ivAddTeacher)
        assertEquals(R.drawable.ic_add_teacher2, shadowOf(save.drawable).createdFromResId)
    }

    /** Types [code] into the redeem field, submits it and returns the result dialog. */
    private fun submit(redeem: Activity, code: String): Dialog {
        redeem.findViewById<EditText>(R.id.etRedeemCode).setText(code)
        // Lets the field's input handling settle before submitting.
        pass(600)
        redeem.findViewById<View>(R.id.ivSubmit).performClick()
        // Other dialogs may be shown first, so the test waits until the newest one is the result
        // dialog and is showing.
        waitUntil { ShadowDialog.getLatestDialog().let { it is RedeemVipResultDialog && it.isShowing } }
        return ShadowDialog.getLatestDialog()
    }

    /** Opens the Mine tab of [home] and taps [id]; returns the screen it starts. */
    private fun openFromMine(id: Int, home: ActivityController<HomeActivity> = Robolectric.buildActivity(HomeActivity::class.java).setup()): Activity {
        home.get().findViewById<View>(R.id.tvMine).performClick()
        // The Mine tab lays out its entries asynchronously, so the entry is tapped only once it is
        // shown.
        waitUntil { home.get().findViewById<View>(id)?.isShown == true }
        home.get().findViewById<View>(id).performClick()
        // Home is paused and stopped as it would be when the next screen covers it.
        home.pause().stop()
        val next = shadowOf(home.get()).nextStartedActivity
        // The started activity's class is looked up by name and built with the same intent, so
        // that it receives the same extras.
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
    }

    private fun text(d: Dialog, id: Int) = d.findViewById<TextView>(id).text.toString()
}
