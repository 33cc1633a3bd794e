/*
 * Provides a base for centred, full-width dialogs. onCreate removes the title, sets the subclass's
 * layoutId() as content and makes the dialog cancelable by back press or outside touch. It then
 * styles the window, and only after that calls init(), so subclasses can look up views there.
 */
package com.lorrarex.home.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import com.lorrarex.home.R

abstract class BaseCenterDialog(context: Context, themeResId: Int = R.style.BottomDialogTheme) :
    Dialog(context, themeResId) {

    protected abstract fun layoutId(): Int
    protected abstract fun init()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView, because requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(layoutId())
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        val window = window
        if (window != null) {
            window.setGravity(Gravity.CENTER)
            // MATCH_PARENT width with WRAP_CONTENT height lets the layout decide the dialog's
            // height, and the transparent background set next lets the layout draw its own shape.
            window.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setWindowAnimations(R.style.DialogAnimation)
        }
        window?.run {
            // Drop the bottom system inset so the dialog is not pushed up by the navigation bar
            decorView?.setOnApplyWindowInsetsListener { view, insets ->
                insets.replaceSystemWindowInsets(
                    insets.systemWindowInsetLeft,
                    insets.systemWindowInsetTop,
                    insets.systemWindowInsetRight,
                    0
                )
            }
        }
        init()
    }
}
