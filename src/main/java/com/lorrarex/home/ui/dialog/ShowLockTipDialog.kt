package com.lorrarex.home.ui.dialog

import android.content.Context
import android.widget.ImageView
import com.lorrarex.home.R

/**
 * Shows a centered tip for locked content whose cancel icon runs the optional callback with this
 * dialog, then dismisses it.
 */
class ShowLockTipDialog(
    var mContext: Context,
    private val ivCancelClick: ((ShowLockTipDialog) -> Unit)? = null,
) : BaseCenterDialog(mContext) {

    override fun layoutId(): Int = R.layout.dialog_not_unlocked


    override fun init() {
        findViewById<ImageView>(R.id.ivCancel).setOnClickListener {
            // Runs before dismiss, so the callback sees the dialog still showing.
            ivCancelClick?.invoke(this)
            dismiss()
        }
    }
}
