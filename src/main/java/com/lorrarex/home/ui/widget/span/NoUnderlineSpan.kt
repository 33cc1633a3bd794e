/*
 * Turns underlining off for the text it covers, whatever the paint had.
 */
package com.lorrarex.home.ui.widget.span

import android.text.TextPaint
import android.text.style.UnderlineSpan

class NoUnderlineSpan : UnderlineSpan() {
    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
    }
}
