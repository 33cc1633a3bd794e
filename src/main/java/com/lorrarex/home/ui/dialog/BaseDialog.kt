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

/**
 * Subclasses supply the layout and wire their views in init. Centred and wrapping its content,
 * or full width at the bottom when bottom is true.
 */
abstract class BaseDialog(context: Context, private val bottom: Boolean = false) :
    Dialog(context, R.style.BottomDialogTheme) {

    protected abstract fun layoutId(): Int
    protected abstract fun init()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(layoutId())
        window?.run {
            setGravity(if (bottom) Gravity.BOTTOM else Gravity.CENTER)
            setLayout(
                if (bottom) WindowManager.LayoutParams.MATCH_PARENT else WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setWindowAnimations(R.style.DialogAnimation)
        }
        init()
    }
}
