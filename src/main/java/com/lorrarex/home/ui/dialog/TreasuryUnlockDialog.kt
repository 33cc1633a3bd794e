/*
 * Centred dialog that explains how to unlock an item. It shows the given title and a tip line in
 * which 《title》 is coloured and underlined. Tapping the tip runs the optional onClickTip callback,
 * opens ReadHistoryActivity and closes the dialog. The close icon only dismisses.
 */
package com.lorrarex.home.ui.dialog

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.widget.ImageView
import android.widget.TextView
import com.lorrarex.common.utils.singleClick
import com.lorrarex.home.R
import com.lorrarex.home.ui.activity.ReadHistoryActivity

class TreasuryUnlockDialog(
    var mContext: Context,
    val aid: Int,
    var title: String,
    var onClickTip: (() -> Unit)? = null
) : BaseCenterDialog(mContext) {

    override fun layoutId(): Int = R.layout.dialog_treasury_unlock

    override fun init() {
        findViewById<ImageView>(R.id.ivClose).singleClick {
            this@TreasuryUnlockDialog.dismiss()
        }

        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        val tvTip = findViewById<TextView>(R.id.tvTip)
        tvTitle.text = title
        val spannable = SpannableStringBuilder()
        spannable.append("若想获得该宝物，请阅读")
        val colorSpan = ForegroundColorSpan(Color.parseColor("#C95712"))
        // The start offset is read before the title is appended. This way the colour and the
        // underline cover only 《title》 and not the lead-in text.
        val spanStart = spannable.length
        val underlineSpan = UnderlineSpan()
        spannable.append("《${title}》")
        // Both spans run from spanStart to the current end, so the colour and the underline cover
        // exactly the same characters.
        spannable.setSpan(
            underlineSpan,
            spanStart,
            spannable.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            colorSpan,
            spanStart,
            spannable.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        // SpannedString copies the text and its spans into an immutable value before it is
        // assigned.
        tvTip.text = SpannedString(spannable)
        tvTip.singleClick {
            // The callback runs first, then the activity is started from mContext, and only after
            // that is the dialog dismissed.
            onClickTip?.invoke()
            mContext.startActivity(Intent(mContext, ReadHistoryActivity::class.java))
            this@TreasuryUnlockDialog.dismiss()
        }
    }

}
