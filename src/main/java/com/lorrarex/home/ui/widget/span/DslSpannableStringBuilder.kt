package com.lorrarex.home.ui.widget.span

import android.text.method.LinkMovementMethod
import android.widget.TextView

interface DslSpannableStringBuilder {
    fun addText(text: String, method: (DslSpanBuilder.() -> Unit)? = null)
}

fun TextView.buildSpannableString(init: DslSpannableStringBuilder.() -> Unit) {
    val impl = DslSpannableStringBuilderImpl().apply(init)
    text = impl.build()
    // Clickable spans react to taps only with a link movement method.
    if (impl.isClickable) movementMethod = LinkMovementMethod.getInstance()
}
