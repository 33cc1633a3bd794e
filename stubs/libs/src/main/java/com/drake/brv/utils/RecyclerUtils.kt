// A small stand-in for the BRV library (com.drake.brv), written for this app.
package com.drake.brv.utils

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drake.brv.BindingAdapter
import com.drake.brv.annotaion.DividerOrientation

var RecyclerView.models: List<Any?>?
    get() = bindingAdapter.models
    set(value) {
        bindingAdapter.models = value
    }

val RecyclerView.bindingAdapter: BindingAdapter
    get() = adapter as? BindingAdapter ?: throw NullPointerException("RecyclerView has no BindingAdapter")

fun RecyclerView.linear(
    orientation: Int = RecyclerView.VERTICAL,
    reverseLayout: Boolean = false,
    scrollEnabled: Boolean = true,
    stackFromEnd: Boolean = false
): RecyclerView {
    layoutManager = object : LinearLayoutManager(context, orientation, reverseLayout) {
        override fun canScrollVertically() = scrollEnabled && super.canScrollVertically()
        override fun canScrollHorizontally() = scrollEnabled && super.canScrollHorizontally()
    }.also { it.stackFromEnd = stackFromEnd }
    return this
}

fun RecyclerView.grid(
    spanCount: Int = 1,
    orientation: Int = RecyclerView.VERTICAL,
    reverseLayout: Boolean = false,
    scrollEnabled: Boolean = true
): RecyclerView {
    layoutManager = object : GridLayoutManager(context, spanCount, orientation, reverseLayout) {
        override fun canScrollVertically() = scrollEnabled && super.canScrollVertically()
        override fun canScrollHorizontally() = scrollEnabled && super.canScrollHorizontally()
    }
    return this
}

/** Puts [space] pixels between rows (HORIZONTAL) or between columns (VERTICAL). */
fun RecyclerView.dividerSpace(space: Int, orientation: DividerOrientation = DividerOrientation.HORIZONTAL): RecyclerView {
    addItemDecoration(object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val manager = parent.layoutManager as? LinearLayoutManager ?: return
            val vertical = manager.orientation == RecyclerView.VERTICAL
            val spans = (manager as? GridLayoutManager)?.spanCount ?: 1
            if ((orientation == DividerOrientation.HORIZONTAL) == vertical) {
                // Every line of items but the first gets the space before it.
                val lead = if (parent.getChildAdapterPosition(view) >= spans) space else 0
                if (vertical) outRect.top = lead else outRect.left = lead
            } else {
                // Shares the gaps out over the spans so that all cells keep the same size.
                val span = (view.layoutParams as? GridLayoutManager.LayoutParams)?.spanIndex ?: 0
                val start = span * space / spans
                val end = space - (span + 1) * space / spans
                if (vertical) outRect.set(start, 0, end, 0) else outRect.set(0, start, 0, end)
            }
        }
    })
    return this
}

/** Creates a [BindingAdapter], lets [block] configure it and sets it as this list's adapter. */
fun RecyclerView.setup(block: BindingAdapter.(RecyclerView) -> Unit): BindingAdapter {
    val bindingAdapter = BindingAdapter()
    bindingAdapter.block(this)
    adapter = bindingAdapter
    return bindingAdapter
}
