/*
 * Exposes a fixed list to a wheel picker.
 */
package com.lorrarex.home.adapter

import com.contrarywind.adapter.WheelAdapter

class ArrayWheelAdapter<T>(private val items: List<T>) : WheelAdapter<T> {
    override fun getItemsCount(): Int = items.size

    /**
     * Out-of-range indexes fall back to the first item, so an empty list makes this throw.
     */
    override fun getItem(index: Int): T =
        if (index in items.indices) items[index] else items[0]

    override fun indexOf(o: T): Int = items.indexOf(o)
}
