package com.lorrarex.common.utils

import android.os.SystemClock
import android.view.View

/**
 * Ignores a click that comes within 500 ms of the last one handled on this view.
 */
fun View.singleClick(action: (View) -> Unit) {
    var lastTime = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (lastTime == 0L || now - lastTime >= 500) {
            lastTime = now
            action(it)
        }
    }
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun visible(vararg views: View) = views.forEach { it.visible() }

fun gone(vararg views: View) = views.forEach { it.gone() }
