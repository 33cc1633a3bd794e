// A small stand-in for the Android-PickerView wheel (com.contrarywind), written for this app.
package com.contrarywind.listener

interface OnItemSelectedListener {
    fun onItemSelected(index: Int)
}
