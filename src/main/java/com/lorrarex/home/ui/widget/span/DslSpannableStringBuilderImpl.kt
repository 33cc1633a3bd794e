/*
 * Builds styled text piece by piece. Each addText call appends a string, then runs the optional
 * block on a fresh DslSpanBuilderImpl, then attaches the spans that block set to the appended
 * range only. lastIndex tracks the end of the builder so each range lines up with its own text.
 * build hands back the same underlying SpannableStringBuilder, so later addText calls still change
 * it.
 */
package com.lorrarex.home.ui.widget.span

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.BackgroundColorSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan

class DslSpannableStringBuilderImpl : DslSpannableStringBuilder {
    //实际操作
    private val builder = SpannableStringBuilder()

    /**
     * End offset of all text appended so far. It must grow in step with builder.append, or later
     * span ranges drift off their text.
     */
    var lastIndex = 0

    //是否有点击事件
    var isClickable = false

    override fun addText(text: String, method: ((DslSpanBuilder) -> Unit)?) {
        // For example, after adding "ab" and then "cde", the second call covers offsets 2 to 5.
        val oldIndex = lastIndex
        builder.append(text)
        lastIndex += text.length
        DslSpanBuilderImpl().also {
            method?.invoke(it)

            //点击事件设置
            it.onClickSpan?.let {
                // The span fields are read only after the block has run, so the order of calls
                // inside the block does not matter.
                builder.setSpan(it, oldIndex, lastIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                isClickable = true
            }

            //设置去下划线
            if (!it.useUnderLine) {
                // Unlike the other spans, this one is inclusive at its start.
                builder.setSpan(
                    com.lorrarex.home.ui.widget.span.NoUnderlineSpan(),
                    oldIndex,
                    lastIndex,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }

            //文字颜色样式设置
            it.foregroundColorSpan?.let {
                builder.setSpan(it, oldIndex, lastIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            //字体大小样式设置
            it.sizeSpan?.let {
                builder.setSpan(it, oldIndex, lastIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            //背景颜色样式设置
            it.backgroundColorSpan?.let {
                builder.setSpan(it, oldIndex, lastIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }

    fun build() = builder
}
