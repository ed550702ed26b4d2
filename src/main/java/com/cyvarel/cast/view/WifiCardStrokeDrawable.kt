/*
 * Draws a gradient outline with rounded top corners and square bottom corners. The stroke width
 * and radius scale by the same 380×174 reference rule as the name card outline. All coordinates
 * are local, from 0 to the bounds' width and height, and are not offset by bounds.left or
 * bounds.top. The paint is shared, so alpha and colour filter changes apply to later draws.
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
 *     description : Wi-Fi 卡片的渐变描边边框
 * </pre>
 */
class WifiCardStrokeDrawable : Drawable() {

    private val rect = RectF()
    private val path = Path()

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
    }

    override fun draw(canvas: Canvas) {
        val w = bounds.width().toFloat()
        val h = bounds.height().toFloat()
        // Empty bounds draw nothing and avoid a zero scale.
        if (w <= 0f || h <= 0f) return

        val referenceWidth = 380f
        val referenceHeight = 174f
        val baseStrokeWidth = 1f
        val baseRadius = 32f

        val scale = min(w / referenceWidth, h / referenceHeight)
        // For example, 190×174 bounds give a scale of min(0.5, 1) = 0.5; the stroke is clamped up
        // to 1 px and the radius becomes 16.
        val strokeWidth = max(1f, baseStrokeWidth * scale)
        val radius = baseRadius * scale
        val inset = strokeWidth / 2f

        paint.strokeWidth = strokeWidth

        // The gradient ends at twice the height. For a 380×174 card, the end point is (380, 348),
        // which puts the bottom-right corner about 77% along the gradient. So the card runs from
        // opaque white at the top-left, to transparent by 20%, then partway toward 30%-alpha
        // white.
        paint.shader = LinearGradient(
            0f,
            0f,
            w,
            h * 2,       // 终点取两倍高度
            intArrayOf(
                Color.WHITE,                 // 起点（0%）
                Color.TRANSPARENT,           // 中段（20%）
                Color.argb(77, 255, 255, 255) // 终点（100%）
            ),
            floatArrayOf(
                0f,     // 0%
                0.20f,  // 中段过渡点
                1f      // 100%
            ),
            Shader.TileMode.CLAMP
        )

        // Insetting by half the stroke keeps the centred stroke inside the drawable area.
        rect.set(inset, inset, w - inset, h - inset)
        path.reset()

        // Radius pairs follow the clockwise order top-left, top-right, bottom-right, bottom-left.
        path.addRoundRect(
            rect,
            floatArrayOf(
                radius, radius, // 左上圆角
                radius, radius, // 右上圆角
                0f, 0f,         // 右下直角
                0f, 0f          // 左下直角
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
     * Reports translucent because the gradient includes transparent and partly transparent
     * colours.
     */
    @Suppress("DEPRECATION")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
