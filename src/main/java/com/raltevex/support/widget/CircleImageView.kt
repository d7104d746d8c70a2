/*
 * Draws its image clipped to a circle, optionally ringed by a stroked border whose width and color
 * come from XML attributes or the two public properties. onDraw calls setup, which turns the
 * current drawable into a bitmap and wraps it in a clamped BitmapShader. setup also computes the
 * circle rects, the radii and a center-crop shader matrix. This work is cached behind
 * mSetupPending, which becomes true once the geometry is built; every image setter and property
 * setter resets it to false, so the next draw rebuilds it.
 */
package com.raltevex.support.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.raltevex.support.R
import kotlin.math.min

open class CircleImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {
    private var mBorderRadius = 0F
    private var mDrawableRadius = 0F
    /**
     * True means the shader, paints and radii match the current drawable, size, border width and
     * color, and setup skips all work while it stays true.
     */
    private var mSetupPending = false

    private val mDrawableRect = Rect()
    private val mBorderRect = Rect()
    private val mShaderMatrix = Matrix()

    private val mBitmapPaint = Paint()
    private val mBorderPaint = Paint()

    private val mImageConfig = Bitmap.Config.ARGB_8888

    protected var mBorderWidth = 0
    var borderWidth: Int
        get() = mBorderWidth
        set(value) {
            // An unchanged value returns early, so no rebuild or redraw is triggered.
            if (mBorderWidth == value) return
            mBorderWidth = value
            mSetupPending = false
            invalidate()
        }

    private var mBorderColor = 0
    var borderColor: Int
        get() = mBorderColor
        set(value) {
            if (mBorderColor == value) return
            mBorderColor = value
            mSetupPending = false
            invalidate()
        }

    init {
        val typed = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView)
        // index 1: border width, index 0: border color
        mBorderWidth =
            typed.getDimensionPixelOffset(1, mBorderWidth)
        mBorderColor = typed.getColor(0, mBorderColor)
        typed.recycle()
        setScaleType(ImageView.ScaleType.CENTER_CROP)
        mBitmapPaint.isAntiAlias = true
        mBorderPaint.style = Paint.Style.STROKE
        mBorderPaint.isAntiAlias = true
    }

    /**
     * Scale types are ignored here; cropping comes only from the shader matrix built in
     * updateShaderMatrix.
     */
    override fun setScaleType(scaleType: ScaleType?) {}

    override fun setImageBitmap(bm: Bitmap?) {
        // The flag is cleared before the superclass call, so the next onDraw rebuilds the shader
        // from the new image.
        mSetupPending = false
        super.setImageBitmap(bm)
    }

    override fun setImageDrawable(drawable: Drawable?) {
        mSetupPending = false
        super.setImageDrawable(drawable)
    }

    override fun setImageResource(resId: Int) {
        mSetupPending = false
        super.setImageResource(resId)
    }

    private fun setup(): Boolean {
        if (mSetupPending) return mSetupPending
        val drawable = drawable
        val bitmap = drawableToBitmap(drawable)
        val bitmapShader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)

        mBitmapPaint.shader = bitmapShader
        mBorderPaint.color = mBorderColor
        mBorderPaint.strokeWidth = mBorderWidth * 1.0F

        mBorderRect.set(0, 0, width, height)
        // The border stroke is centered on its radius, so subtracting the width keeps it inside
        // the view: a 100-pixel square with a 10-pixel border gives radius 45, and 45 plus half
        // the stroke reaches 50, the view edge.
        mBorderRadius = min((width - mBorderWidth) / 2.0F, (height - mBorderWidth) / 2.0F)
        // The image area is inset by the full border width on each side, so in that example it is
        // 80 pixels wide with radius 40.
        mDrawableRect.set(
            mBorderWidth,
            mBorderWidth, width - mBorderWidth, height - mBorderWidth
        )
        mDrawableRadius = min(mDrawableRect.width() / 2.0F, mDrawableRect.height() / 2.0F)

        updateShaderMatrix(bitmapShader, bitmap)

        mSetupPending = true
        return mSetupPending
    }

    private fun drawableToBitmap(drawable: Drawable): Bitmap {
        return when (drawable) {
            is BitmapDrawable -> drawable.bitmap
            is ColorDrawable -> {
                Bitmap.createBitmap(width, height, mImageConfig).apply { eraseColor(drawable.color) }
            }
            else -> {
                // Drawables other than bitmaps are drawn into a bitmap at their intrinsic size, or at
                // the view's size when they have none (-1), as shapes and gradients.
                val bitmap = Bitmap.createBitmap(
                    drawable.intrinsicWidth.takeIf { it > 0 } ?: width,
                    drawable.intrinsicHeight.takeIf { it > 0 } ?: height, mImageConfig
                )
                val canvas = Canvas(bitmap)
                drawable.setBounds(0, 0, canvas.width, canvas.height)
                drawable.draw(canvas)
                bitmap
            }
        }
    }

    /**
     * 计算图片显示得到中部，居中位置以及宽高比变换的参数
     */
    private fun updateShaderMatrix(bitmapShader: BitmapShader, desBitmap: Bitmap) {
        var dx = 0F
        var dy = 0F
        val scale: Float
        val bitmapWidth = desBitmap.width
        val bitmapHeight = desBitmap.height
        // This cross-multiplied aspect test checks whether the bitmap is relatively wider than the
        // image area; if so, the height is matched and the extra width is split evenly. An 80x80
        // area and a 200x100 bitmap give scale 0.8, a scaled width of 160 and dx of (80-160)/2 =
        // -40.
        if (bitmapWidth * mDrawableRect.height() > mDrawableRect.width() * bitmapHeight) {
            scale = mDrawableRect.height() * 1.0F / bitmapHeight
            dx = mDrawableRect.width() - bitmapWidth * scale
            dx *= 0.5F
        } else {
            // Otherwise the width is matched and the bitmap is centered vertically.
            scale = mDrawableRect.width() * 1.0F / bitmapWidth
            dy = mDrawableRect.height() - bitmapHeight * scale
            dy *= 0.5F
        }
        mShaderMatrix.set(null)
        mShaderMatrix.setScale(scale, scale)
        // The border width is added so the scaled bitmap lines up with the inset image rect rather
        // than the view's corner.
        mShaderMatrix.postTranslate(dx + mBorderWidth + 0.5F, dy + mBorderWidth + 0.5F)
        bitmapShader.setLocalMatrix(mShaderMatrix)
    }

    override fun onDraw(canvas: Canvas) {
        if (drawable == null) return
        // The bitmap circle fills the inner radius, and the border ring is drawn on top only for a
        // positive width.
        if (!setup()) return
        canvas?.drawCircle(width / 2.0F, height / 2.0F, mDrawableRadius, mBitmapPaint)
        if (mBorderWidth <= 0) return
        canvas?.drawCircle(width / 2.0F, height / 2.0F, mBorderRadius, mBorderPaint)
    }
}
