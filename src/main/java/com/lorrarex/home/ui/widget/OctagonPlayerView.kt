/*
 * A PlayerView whose child content is clipped to an octagon with cut corners, with two borders
 * drawn along one shared octagon path on top of it. The constructor reads the cut size, colors and
 * widths from XML attributes, falling back to defaults scaled by screen density, and applies them
 * to the two paints. onSizeChanged rebuilds both paths for the new size. dispatchDraw clips the
 * children to clipPath, draws them, restores the canvas, and then strokes the outer border and the
 * inner border over the result. Both paths stay empty until the first size change.
 */
package com.lorrarex.home.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import com.google.android.exoplayer2.ui.PlayerView
import com.lorrarex.home.R
import kotlin.math.max
import kotlin.math.min

class OctagonPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : PlayerView(context, attrs, defStyleAttr) {

    // ===== 可调参数（可从XML读取）=====
    private var cornerCutPx: Float
    private var borderColor: Int
    private var borderWidthPx: Float

    private var borderColorOuter: Int
    private var borderWidthOuterPx: Float

    // ===== 绘制相关 =====
    private val clipPath = Path()
    private val strokePath = Path()
    private val rectStroke = RectF()

    /**
     * Bevel joins flatten each corner of the stroke instead of extending it to a point.
     */
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.BEVEL
        strokeCap = Paint.Cap.BUTT
        // strokeWidth 在构造后配置
    }
    private val borderOuterPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.BEVEL
        strokeCap = Paint.Cap.BUTT
        // strokeWidth 在构造后配置
    }

    init {
        // 默认值（可在xml中通过自定义属性覆盖）
        val defaultCornerCut = 38f * resources.displayMetrics.density
        val defaultBorderWidth = 2f * resources.displayMetrics.density
        val defaultBorderWidthOuter = 3f * resources.displayMetrics.density
        cornerCutPx = defaultCornerCut
        borderColor = Color.WHITE
        borderWidthPx = defaultBorderWidth
        borderColorOuter = 0xFFCCAA55.toInt()
        borderWidthOuterPx = defaultBorderWidthOuter

        if (attrs != null) {
            // The typed array must be recycled, and the finally block does this even if a read
            // throws.
            context.obtainStyledAttributes(attrs, R.styleable.OctagonPlayerView).apply {
                try {
                    cornerCutPx = getDimension(R.styleable.OctagonPlayerView_cornerCut, defaultCornerCut)
                    borderColor = getColor(R.styleable.OctagonPlayerView_borderColor, Color.WHITE)
                    borderWidthPx = getDimension(R.styleable.OctagonPlayerView_borderWidth, defaultBorderWidth)
                    borderColorOuter = getColor(
                        R.styleable.OctagonPlayerView_borderColorOuter,
                        0xFFCCAA55.toInt()
                    )
                    borderWidthOuterPx = getDimension(
                        R.styleable.OctagonPlayerView_borderWidthOuter,
                        defaultBorderWidthOuter
                    )
                } finally {
                    recycle()
                }
            }
        }
        borderPaint.color = borderColor
        borderPaint.strokeWidth = borderWidthPx
        borderOuterPaint.color = borderColorOuter
        borderOuterPaint.strokeWidth = borderWidthOuterPx

        // 防止父容器强制裁切影响外描边
        setClipToOutline(false)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateClipPath(w, h)
    }

    private fun updateClipPath(w: Int, h: Int) {
        clipPath.reset()
        strokePath.reset()

        // The cut is capped at the shorter side; for example, a 300 by 60 view with a 76 px cut
        // uses a cut of 60.
        val cut = cornerCutPx.coerceAtMost(minOf(w, h).toFloat())

        // === 八边形裁切 ===
        clipPath.moveTo(cut, 0f)                        // 上边（顶端左）
        clipPath.lineTo(w - cut, 0f)                    // 上边（顶端右）
        clipPath.lineTo(w.toFloat(), cut)               // 右上角斜切
        clipPath.lineTo(w.toFloat(), h - cut)           // 右边（单条直线）
        clipPath.lineTo(w - cut, h.toFloat())           // 右下角斜切
        clipPath.lineTo(cut, h.toFloat())               // 下边（底端右）
        clipPath.lineTo(0f, h - cut)                    // 左下角斜切
        clipPath.lineTo(0f, cut)                        // 左边（单条直线）
        clipPath.close()

        val maxStroke = max(borderWidthPx, borderWidthOuterPx)
        // Insets the stroke path by half the widest stroke, less half a dp, and never by less than
        // zero; at density 2 the default widths of 4 and 6 px give an inset of 3 minus 1, which is
        // 2 px.
        val inset = (maxStroke / 2f - 0.5f * resources.displayMetrics.density).coerceAtLeast(0f)
        rectStroke.set(inset, inset, w.toFloat() - inset, h.toFloat() - inset)

        // === 统一描边路径 ===
        val sCut = cornerCutPx.coerceAtMost(min(rectStroke.width(), rectStroke.height()))
        strokePath.moveTo(rectStroke.left + sCut, rectStroke.top)
        strokePath.lineTo(rectStroke.right - sCut, rectStroke.top)
        strokePath.lineTo(rectStroke.right, rectStroke.top + sCut)
        strokePath.lineTo(rectStroke.right, rectStroke.bottom - sCut)
        strokePath.lineTo(rectStroke.right - sCut, rectStroke.bottom)
        strokePath.lineTo(rectStroke.left + sCut, rectStroke.bottom)
        strokePath.lineTo(rectStroke.left, rectStroke.bottom - sCut)
        strokePath.lineTo(rectStroke.left, rectStroke.top + sCut)
        strokePath.close()
    }

    override fun dispatchDraw(canvas: Canvas) {
        // The clip applies only between save and restore, so the borders drawn afterwards are not
        // cut by the octagon.
        val checkpoint = canvas.save()
        canvas.clipPath(clipPath)      // 内容被八边形裁切
        super.dispatchDraw(canvas)     // 绘制 PlayerView 内容
        canvas.restoreToCount(checkpoint)

        // Both borders follow the same path and the outer one is drawn first, so the narrower
        // inner line lies along the middle of the outer line; a width of zero skips that border.
        if (borderWidthOuterPx > 0f) {
            canvas.drawPath(strokePath, borderOuterPaint)
        }
        if (borderWidthPx > 0f) {
            canvas.drawPath(strokePath, borderPaint)
        }
    }
}
