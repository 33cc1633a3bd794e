package com.lorrarex.home.ui.dialog

import android.content.Context

abstract class BaseBottomDialog(context: Context) : BaseDialog(context, true)
