/*
 * Shows a centered share dialog whose title text is set in code. The close view dismisses the
 * dialog, and taps on the two image views are passed to clickListener; those taps leave the dialog
 * open, so closing it is up to the listener.
 */
package com.lorrarex.home.ui.dialog

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.lorrarex.home.R

class WxShareDialog(val mContext: Context) : BaseCenterDialog(mContext) {

    interface ClickListener {
        fun onFriendClick()
        fun onMomentClick()
    }

    /**
     * Assign before the dialog is tapped; while it is null, the two share taps do nothing.
     */
    var clickListener: ClickListener? = null

    override fun layoutId(): Int {
        return R.layout.dialog_wx_share
    }

    override fun init() {
        val ivClose = findViewById<TextView>(R.id.ivClose)
        val tvFriend = findViewById<ImageView>(R.id.tvCancel)
        val tvMoment = findViewById<ImageView>(R.id.tvSure)
        findViewById<TextView>(R.id.tvContent).text = "分享至"
        ivClose?.setOnClickListener {
            dismiss()
        }
        tvFriend?.setOnClickListener {
            clickListener?.onFriendClick()
        }
        tvMoment?.setOnClickListener {
            clickListener?.onMomentClick()
        }
    }


}
