package com.lorrarex.home.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity

/**
 * A BaseCenterDialog that sits at the bottom of the screen.
 */
abstract class BaseBottomDialog(context: Context) : BaseCenterDialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setGravity(Gravity.BOTTOM)
    }
}
