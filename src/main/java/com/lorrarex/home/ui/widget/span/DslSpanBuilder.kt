/*
 * Interface that a per-text configuration block uses to ask for styling and click handling on the
 * run of text just appended.
 */
package com.lorrarex.home.ui.widget.span

import android.view.View

interface DslSpanBuilder {
    /***
     * 字体颜色
     */
    fun setColor(color: String)

    /***
     * 字体大小
     */
    fun setSize(size: Int)

    /***
     * 带圆角的背景颜色
     */
    fun setRoundBackgroundColor(bgColor: Int)

    /***
     * 设置点击事件
     */
    fun onClick(useUnderLine: Boolean = true, onClick: (v: View) -> Unit)
}
