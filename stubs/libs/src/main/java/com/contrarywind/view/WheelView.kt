// A small stand-in for the Android-PickerView wheel (com.contrarywind), written for this app.
package com.contrarywind.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.OverScroller
import com.contrarywind.adapter.WheelAdapter
import com.contrarywind.listener.OnItemSelectedListener
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.roundToInt

/**
 * A vertical wheel of the adapter's items with the current one in the middle. Dragging, flinging or
 * tapping above/below the middle turns it; once it rests, the listener gets the new index.
 */
class WheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val dividerPaint = Paint().apply { color = 0xFFD5D5D5.toInt() }
    private val scroller = OverScroller(context)
    private var colorCenter = 0xFF2A2A2A.toInt()
    private var colorOut = 0xFFA8A8A8.toInt()
    private var textPx = sp(20f)
    private var cyclicMode = true
    private var listener: OnItemSelectedListener? = null
    private var selected = -1

    /** The wheel's turn in items: item i is in the middle when position == i. */
    private var position = 0f
    private val itemHeight get() = textPx * 2f
    private val count get() = adapter?.getItemsCount() ?: 0

    var adapter: WheelAdapter<*>? = null
        set(value) {
            field = value
            requestLayout()
            invalidate()
        }

    var currentItem: Int
        get() = if (count == 0) 0 else if (cyclicMode) Math.floorMod(position.roundToInt(), count)
        else position.roundToInt().coerceIn(0, count - 1)
        set(value) {
            scroller.forceFinished(true)
            position = value.toFloat()
            selected = value
            invalidate()
        }

    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean {
            scroller.forceFinished(true)
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            position += distanceY / itemHeight
            if (!cyclicMode) position = position.coerceIn(0f, (count - 1).coerceAtLeast(0).toFloat())
            invalidate()
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            val max = if (cyclicMode) Int.MAX_VALUE / 2 else ((count - 1) * itemHeight).roundToInt()
            val min = if (cyclicMode) -max else 0
            scroller.fling(0, (position * itemHeight).roundToInt(), 0, -velocityY.toInt(), 0, 0, min, max)
            postInvalidateOnAnimation()
            return true
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            smoothScrollTo(position.roundToInt() + ((e.y - height / 2f) / itemHeight).roundToInt())
            return true
        }
    })

    fun setCyclic(cyclic: Boolean) {
        cyclicMode = cyclic
        invalidate()
    }

    fun setTextColorCenter(color: Int) {
        colorCenter = color
        invalidate()
    }

    fun setTextColorOut(color: Int) {
        colorOut = color
        invalidate()
    }

    /** [size] is in sp. */
    fun setTextSize(size: Float) {
        textPx = sp(size)
        requestLayout()
        invalidate()
    }

    fun setOnItemSelectedListener(listener: OnItemSelectedListener) {
        this.listener = listener
    }

    private fun sp(value: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, resources.displayMetrics)

    private fun smoothScrollTo(item: Int) {
        val target = if (cyclicMode) item else item.coerceIn(0, (count - 1).coerceAtLeast(0))
        val y = (position * itemHeight).roundToInt()
        scroller.startScroll(0, y, 0, (target * itemHeight).roundToInt() - y, 250)
        postInvalidateOnAnimation()
    }

    /** Turns to the nearest item; once there, reports it if it changed. */
    private fun settle() {
        val target = position.roundToInt()
        if (abs(target - position) * itemHeight >= 1f) return smoothScrollTo(target)
        position = if (cyclicMode && count > 0) Math.floorMod(target, count).toFloat() else target.toFloat()
        invalidate()
        if (count > 0 && currentItem != selected) {
            selected = currentItem
            listener?.onItemSelected(selected)
        }
    }

    override fun computeScroll() {
        if (!scroller.computeScrollOffset()) return
        position = scroller.currY / itemHeight
        if (scroller.isFinished) settle() else postInvalidateOnAnimation()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        gestures.onTouchEvent(event)
        val action = event.actionMasked
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished) settle()
        return true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        paint.textSize = textPx
        val widest = (0 until count).maxOfOrNull { paint.measureText(adapter!!.getItem(it).toString()) } ?: 0f
        setMeasuredDimension(
            resolveSize((widest + textPx * 2).roundToInt(), widthMeasureSpec),
            resolveSize((itemHeight * VISIBLE_ITEMS).roundToInt(), heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        val adapter = adapter ?: return
        val centerY = height / 2f
        canvas.drawLine(0f, centerY - itemHeight / 2, width.toFloat(), centerY - itemHeight / 2, dividerPaint)
        canvas.drawLine(0f, centerY + itemHeight / 2, width.toFloat(), centerY + itemHeight / 2, dividerPaint)
        val rows = (height / itemHeight / 2).toInt() + 1
        val first = floor(position).toInt()
        for (i in first - rows..first + rows + 1) {
            val index = if (cyclicMode && count > 0) Math.floorMod(i, count) else i
            if (index !in 0 until count) continue
            val distance = abs(i - position)
            // The middle item is full size in the centre colour; the others shrink and fade outwards.
            paint.textSize = if (distance < 0.5f) textPx else textPx * 0.85f
            paint.color = if (distance < 0.5f) colorCenter else colorOut
            paint.alpha = (Color.alpha(paint.color) * (1f - distance / (rows + 1))).roundToInt().coerceIn(0, 255)
            // Rows are drawn flat, one itemHeight apart, and only shrink and fade with distance,
            // unlike the contrarywind WheelView, which bends them as if printed on a turning drum.
            val y = centerY + (i - position) * itemHeight - (paint.ascent() + paint.descent()) / 2
            canvas.drawText(adapter.getItem(index).toString(), width / 2f, y, paint)
        }
    }

    private companion object {
        const val VISIBLE_ITEMS = 7
    }
}
