/*
 * Builds a drawable of a white rounded rectangle drawn with a paint shadow layer. The rectangle is
 * inset by shadowSize on each side so that the blur stays inside the bounds. The Builder sets the
 * color, size and type, and the corner radius is optional.
 */
package com.raltevex.support.widget

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable

/**
 * 扩散阴影背景：白色圆角矩形，四周是给定颜色、宽度的模糊阴影(shadowType 为 [TYPE_BOTTOM] 时阴影偏向下方)
 */
object ShadowWrapper {
    const val TYPE_BOTTOM = 2

    class ShadowDrawable private constructor(
        private val shadowColor: Int,
        private val shadowSize: Int,
        private val shadowType: Int,
        private val cornerRadius: Float
    ) : Drawable() {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            // TYPE_BOTTOM moves the shadow down by half its size, so size 20 gives dy 10; any
            // other type keeps it centred.
            val dy = if (shadowType == TYPE_BOTTOM) shadowSize / 2f else 0f
            setShadowLayer(shadowSize.toFloat(), 0f, dy, shadowColor)
        }
        private val rect = RectF()

        override fun draw(canvas: Canvas) {
            rect.set(bounds)
            // The inset leaves room for the blur: bounds of 100×60 with size 10 draw an 80×40
            // rectangle.
            rect.inset(shadowSize.toFloat(), shadowSize.toFloat())
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
        }

        override fun setAlpha(alpha: Int) {
            paint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            paint.colorFilter = colorFilter
        }

        @Deprecated("Deprecated in Java")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

        class Builder(private val shadowColor: Int, private val shadowSize: Int, private val shadowType: Int) {
            /**
             * Without a call to setShadowCornerRadius the corners stay square.
             */
            private var cornerRadius = 0f

            fun setShadowCornerRadius(radius: Float) = apply { cornerRadius = radius }

            fun build(): Drawable = ShadowDrawable(shadowColor, shadowSize, shadowType, cornerRadius)
        }
    }
}
