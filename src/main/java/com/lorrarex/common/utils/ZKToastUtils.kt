/*
 * Short toasts: ZKToastUtils and String.toast use the Application context, so they work without an
 * activity; Fragment.toast throws when the fragment is detached.
 */
package com.lorrarex.common.utils

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.lorrarex.common.base.application.ZKBaseApplication

object ZKToastUtils {
    fun show(msg: String) = ZKBaseApplication.getInstance().toast(msg)
}

fun Context.toast(msg: CharSequence) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

fun Fragment.toast(msg: CharSequence) = requireContext().toast(msg)

fun String.toast() = ZKToastUtils.show(this)
