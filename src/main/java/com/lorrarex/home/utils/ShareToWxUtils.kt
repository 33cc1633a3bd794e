/*
 * Sends a web page link with a title and a description to the WeChat app through its open SDK,
 * then tells the user by toast whether the SDK accepted the request.
 */
package com.lorrarex.home.utils

import android.app.Activity
import com.lorrarex.common.utils.toast
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object ShareToWxUtils {
    private const val WX_APP_ID = "wx_app_id"

    /**
     * @param scene 0 chat session, 1 moments
     */
    fun shareWebToWx(activity: Activity, scene: Int, url: String, cover: String, title: String, desc: String) {
        val api = WXAPIFactory.createWXAPI(activity, WX_APP_ID)
        val req = SendMessageToWX.Req()
        // The current time in milliseconds is used as the transaction string that labels this
        // request.
        req.transaction = System.currentTimeMillis().toString()
        req.message = WXMediaMessage(WXWebpageObject(url)).apply {
            this.title = title
            description = desc
        }
        req.scene = scene
        activity.toast(if (api.sendReq(req)) "已发送到微信" else "分享失败，请确认已安装微信")
    }
}
