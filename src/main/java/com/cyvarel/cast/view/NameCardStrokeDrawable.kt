/*
 * Draws a gradient outline around the drawable's bounds, with square top corners and rounded
 * bottom corners. The stroke width and corner radius scale from a 380×174 reference card. The
 * smaller of the width and height ratios is used, so the outline keeps its proportions. The
 * gradient runs diagonally from the top-left to the bottom-right of the bounds. The paint, path
 * and rect are reused across draws; setAlpha and setColorFilter change the shared paint and
 * invalidate.
 */
package com.cyvarel.cast.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import kotlin.math.max
import kotlin.math.min

/**
 * <pre>
 *     description : 名片的渐变描边边框
 * </pre>
 */
class NameCardStrokeDrawable : Drawable() {

    private val rect = RectF()
    private val path = Path()

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
    }

    override fun draw(canvas: Canvas) {
        val w = bounds.width().toFloat()
        val h = bounds.height().toFloat()
        // Empty bounds draw nothing, which also avoids a zero scale.
        if (w <= 0f || h <= 0f) return

        val referenceWidth = 380f
        val referenceHeight = 174f
        val baseStrokeWidth = 1f
        val baseRadius = 32f

        // For example, bounds of 760×174 give min(2, 1) = 1, so the stroke is 1 px and the radius
        // 32. Bounds of 760×348 give a scale of 2, so the stroke is 2 and the radius 64.
        val scale = min(w / referenceWidth, h / referenceHeight)
        // On small bounds the stroke is kept at least 1 px wide.
        val strokeWidth = max(1f, baseStrokeWidth * scale)
        val radius = baseRadius * scale
        // Strokes are centred on the path, so insetting by half the stroke keeps the whole line
        // inside the bounds.
        val inset = strokeWidth / 2f

        paint.strokeWidth = strokeWidth

        // 左上 → 右下，四段 stop
        paint.shader = LinearGradient(
            bounds.left.toFloat(),
            bounds.top.toFloat(),
            bounds.right.toFloat(),
            bounds.bottom.toFloat(),
            intArrayOf(
                // 左上
                Color.argb(26, 255, 255, 255),

                // 过渡区
                Color.argb(0, 0, 0, 0),

                // 右侧开始亮
                Color.argb(102, 255, 255, 255),
                Color.argb(102, 255, 255, 255)
            ),
            floatArrayOf(
                0.00f, // 左上
                0.26f,
                0.76f,
                1.00f  // 右下
            ),
            Shader.TileMode.CLAMP
        )
        // The shader above is rebuilt on each draw from the current bounds, so the gradient
        // follows resizing. It runs from faint white at the corner, to fully transparent by 26%,
        // then to roughly 40%-alpha white from 76% to the end.
        rect.set(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset)
        path.reset()
        // Radius pairs follow the clockwise order top-left, top-right, bottom-right, bottom-left.
        path.addRoundRect(
            rect,
            floatArrayOf(
                0f, 0f,       // 左上直角
                0f, 0f,       // 右上直角
                radius, radius, // 右下圆角
                radius, radius  // 左下圆角
            ),
            Path.Direction.CW
        )
        canvas.drawPath(path, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    /**
     * Reports translucent because the gradient stops include partly and fully transparent colours.
     */
    @Suppress("DEPRECATION")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
