// A small stand-in for the Android-PickerView wheel (com.contrarywind), written for this app.
package com.contrarywind.adapter

interface WheelAdapter<T> {
    fun getItemsCount(): Int

    fun getItem(index: Int): T

    fun indexOf(o: T): Int
}
