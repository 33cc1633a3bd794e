/*
 * Shows a confirm dialog with a text body, two labelled buttons and a close icon that can be
 * hidden. It builds on BaseCenterDialog, so init() runs after the layout is set. Every button
 * handler ends by dismissing, so callbacks receive the still-open dialog and need not close it.
 */
package com.lorrarex.home.ui.dialog

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.lorrarex.common.utils.setVisible
import com.lorrarex.common.utils.singleClick
import com.lorrarex.home.R

/**
 * @param leftClick null时 取消按钮 点击默认隐藏dialog
 */
class CommonDialog(
    mContext: Context,
    var content: String,
    private var leftText: String = "取消",
    private var rightText: String = "确定",
    private var showClose: Boolean = true,
    private val leftClick: ((CommonDialog) -> Unit)? = null,
    private val rightClick: (CommonDialog) -> Unit
) :
    BaseCenterDialog(mContext) {
    override fun layoutId(): Int {
        return R.layout.dialog_common
    }

    override fun init() {
        val contentView = findViewById<TextView>(R.id.tvContent)
        contentView.text = content
        val tvCancel = findViewById<TextView>(R.id.tvCancel)
        val tvSure = findViewById<TextView>(R.id.tvSure)
        tvCancel.text = leftText
        tvSure.text = rightText
        tvCancel.setOnClickListener {
            leftClick?.invoke(this)
            this.dismiss()
        }
        findViewById<ImageView>(R.id.ivClose).apply {
            setOnClickListener {
                this@CommonDialog.dismiss()
            }

            // The close icon only dismisses and never calls leftClick or rightClick.
            setVisible(showClose)
        }

        // Unlike leftClick, the confirm callback is required, and it runs before dismiss.
        tvSure.singleClick {
            rightClick.invoke(this)
            this.dismiss()
        }
    }
}
