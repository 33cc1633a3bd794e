/*
 * Shows a centered dialog for an unlocked item: its name in book-title marks, its cover loaded
 * with Coil, and a three-part tip text whose middle segment is clickable and hands the dialog to
 * onToTreasury.
 */
package com.lorrarex.home.ui.dialog

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import coil.load
import com.lorrarex.common.utils.singleClick
import com.lorrarex.home.R
import com.lorrarex.home.bean.EggInfo
import com.lorrarex.home.ui.widget.span.buildSpannableString

/**
 * 解锁彩蛋弹窗
 * @property eggInfo EggInfo 彩蛋数据
 * @property onToTreasury Function1<EggDialog, Unit>? 我的宝库点击回调
 */
class EggDialog(
    var mContext: Context,
    val eggInfo: EggInfo,
    val onToTreasury: ((EggDialog) -> Unit)? = null
) : BaseCenterDialog(mContext) {
    /**
     * Set on the first tap of the clickable segment and never reset, so later taps return early
     * and the callback fires at most once per dialog instance.
     */
    private var isFinish: Boolean = false

    override fun layoutId(): Int {
        return R.layout.dialog_egg
    }

    override fun init() {
        findViewById<ImageView>(R.id.ivClose).singleClick { dismiss() }
        findViewById<TextView>(R.id.tvTitle).text = "《${eggInfo.name}》"
        findViewById<ImageView>(R.id.ivCover).load(eggInfo.cover)
        findViewById<TextView>(R.id.tvTip).buildSpannableString {
            addText("恭喜你，解锁了新的历史彩蛋!\n快去") {
                setColor("#543807")
            }
            addText("我的宝库") {
                setColor("#F36B13")
                onClick {
                    if (isFinish) return@onClick
                    isFinish = true
                    // The dialog itself is passed so the caller decides whether to dismiss it.
                    onToTreasury?.invoke(this@EggDialog)
                }
            }
            addText("看看这是什么吧~") {
                setColor("#543807")
            }
        }
    }

}
