/*
 * Holds a text label together with a changeable checked flag, which starts false.
 */
package com.lorrarex.home.ui.widget

class ReadSettingBean(val text: String, var isCheck: Boolean = false)
