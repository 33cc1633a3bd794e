/*
 * Collects the styling that one piece of text asks for through the DslSpanBuilder calls. Each
 * setter builds a single Android span and keeps it in a public field, so calling the same setter
 * again replaces the earlier span, and fields that were never set stay null.
 */
package com.lorrarex.home.ui.widget.span

import android.graphics.Color
import android.text.style.AbsoluteSizeSpan
import android.text.style.BackgroundColorSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View

class DslSpanBuilderImpl : DslSpanBuilder {
    var onClickSpan: ClickableSpan? = null
    var useUnderLine = true
    var foregroundColorSpan: ForegroundColorSpan? = null
    var sizeSpan: AbsoluteSizeSpan? = null
    var backgroundColorSpan: Any? = null

    override fun setColor(color: String) {
        foregroundColorSpan = ForegroundColorSpan(Color.parseColor(color))
    }

    override fun setSize(size: Int) {
        // The true flag measures the size in density-independent pixels, not raw pixels.
        sizeSpan = AbsoluteSizeSpan(size, true)
    }

    override fun setRoundBackgroundColor(bgColor: Int) {
        backgroundColorSpan = BackgroundColorSpan(bgColor)
    }

    override fun onClick(useUnderLine: Boolean, onClick: (v: View) -> Unit) {
        this.useUnderLine = useUnderLine
        onClickSpan = object : ClickableSpan() {
            override fun onClick(widget: View) = onClick.invoke(widget)
        }
    }
}
