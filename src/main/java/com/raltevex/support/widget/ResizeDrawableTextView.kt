/*
 * Extends the text view so each compound drawable can be given a fixed width or height from XML,
 * and so a plain dot or a numbered badge can be painted under the text. The constructor reads the
 * size and badge attributes, then builds three paints from the badge values. onFinishInflate
 * pushes the drawables back through setCompoundDrawablesWithIntrinsicBounds, which sets their
 * bounds from those sizes. onDraw places the dot from the left drawable's bounds and the number
 * badge from the right drawable's bounds, so both depend on the bounds set there.
 */
package com.raltevex.support.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue

import androidx.appcompat.widget.AppCompatTextView

import com.raltevex.support.R

/**
 * @suppress 调整Drawable大小的TextView
 */

open class ResizeDrawableTextView : AppCompatTextView {
    private val mTAG = "TextView";
    var notifyBackground: Int = -0x10000//小红点背景（默认：红色）
    var notifySize = 14f//小红点大小（默认：14f）
    /**
     * These defaults are converted from dp with the context's display metrics while the object is
     * built, which works because Kotlin runs property initializers after the superclass
     * constructor.
     */
    var notifyMarginTop: Float = dip2px(-2f)//小红点距离头像的高度（默认：-2dp）
    var notifyMarginRight: Float = dip2px(-5f)//小红点距离头像的之间的宽度，负数，实际效果为，右边更远。（默认：-5dp）
    var notifyNumTextColor = Color.WHITE//数字颜色（默认：白色）
    /**
     * Kept as whole pixels; the constructor copies it into the text paint as a float.
     */
    var notifyNumTextSize: Int = 30//数字字体大小（默认：30px）
    var notifyNumBackground: Int = -0x10000//bage背景颜色（默认：红色）
    var notifyNumShow = false//数字是否显示（默认：不显示）

    /**
     *  设置小红点数量
     */
    var notifyNum: Int = 0//数字（ 默认 0 ）
        set(value) {
            // Repaints so onDraw shows the new count; a count of 0 or less hides the number badge.
            field = value
            invalidate()
        }

    /**
     *  是否显示小红点
     */
    var notify: Boolean = false//是否显示小红点（默认：不显示）
        set(value) {
            // Repaints so the dot appears or disappears; the dot is drawn only while a left
            // drawable exists.
            field = value
            invalidate()
        }
    /**
     * Requested drawable sizes in pixels, one pair per side; 0 (the default) or any negative value
     * makes setCompoundDrawablesWithIntrinsicBounds use the drawable's intrinsic size for that
     * dimension.
     */
    private var drawableTopWidth: Int = 0
    private var drawableTopHeight: Int = 0
    private var drawableRightWidth: Int = 0
    private var drawableRightHeight: Int = 0
    private var drawableLeftWidth: Int = 0
    private var drawableLeftHeight: Int = 0
    private var drawableBottomWidth: Int = 0
    private var drawableBottomHeight: Int = 0

    private lateinit var notifyPaint: Paint//圆点的画笔 大小 颜色 位置

    private lateinit var notifyNumPaint: Paint//数字背景画笔

    private lateinit var notifyNumTextPaint: TextPaint//数字画笔

    constructor(ctx: Context, attrs: AttributeSet?) : this(ctx, attrs, 0)

    constructor(
        ctx: Context,
        attrs: AttributeSet?,
        defStyle: Int
    ) : super(ctx, attrs, defStyle) {

        val array = ctx.obtainStyledAttributes(
            attrs,
            R.styleable.ResizeDrawableTextView
        )
        // Walks only the attributes actually present in the XML, so any attribute left out keeps
        // its field's initial value rather than the getter's fallback.
        val count = array.indexCount
        for (i in 0 until count) {
            val attr = array.getIndex(i)
            when (attr) {
                R.styleable.ResizeDrawableTextView_drawableBottomHeight -> {
                    drawableBottomHeight =
                        array.getDimensionPixelOffset(attr, 0)
                }
                R.styleable.ResizeDrawableTextView_drawableBottomWidth -> {
                    drawableBottomWidth =
                        array.getDimensionPixelOffset(attr, 0)
                }
                R.styleable.ResizeDrawableTextView_drawableLeftHeight -> {
                    drawableLeftHeight =
                        array.getDimensionPixelOffset(attr, 0)
                }
                R.styleable.ResizeDrawableTextView_drawableLeftWidth -> {
                    drawableLeftWidth =
                        array.getDimensionPixelOffset(attr, 0)
                }
                R.styleable.ResizeDrawableTextView_drawableRightHeight -> {
                    drawableRightHeight =
                        array.getDimensionPixelOffset(attr, 0)
                }
                R.styleable.ResizeDrawableTextView_drawableRightWidth -> {
                    drawableRightWidth =
                        array.getDimensionPixelOffset(attr, 0)
                }
                R.styleable.ResizeDrawableTextView_drawableTopHeight -> {
                    drawableTopHeight =
                        array.getDimensionPixelOffset(attr, 0)
                }
                R.styleable.ResizeDrawableTextView_drawableTopWidth -> {
                    drawableTopWidth =
                        array.getDimensionPixelOffset(attr, 0)
                }
                R.styleable.ResizeDrawableTextView_notifyAuto -> {
                    notify = array.getBoolean(attr, false)
                }
                R.styleable.ResizeDrawableTextView_notifyBackground -> {
                    notifyBackground = array.getColor(attr, Color.RED)
                }
                R.styleable.ResizeDrawableTextView_notifyMarginRight -> {
                    // The current dp-based default is the fallback, so the margins stay at -5dp
                    // and -2dp unless set.
                    notifyMarginRight = array.getDimension(attr, notifyMarginRight)
                }
                R.styleable.ResizeDrawableTextView_notifyMarginTop -> {
                    notifyMarginTop = array.getDimension(attr, notifyMarginTop)
                }
                R.styleable.ResizeDrawableTextView_notifyNum -> {
                    notifyNum = array.getInt(attr, 0)
                }
                R.styleable.ResizeDrawableTextView_notifyNumBackground -> {
                    notifyNumBackground = array.getColor(attr, Color.RED)
                }

                R.styleable.ResizeDrawableTextView_notifyNumShow -> {
                    notifyNumShow = array.getBoolean(attr, false)
                }
                R.styleable.ResizeDrawableTextView_notifyNumTextColor -> {
                    notifyNumTextColor = array.getColor(attr, Color.WHITE)
                }
                R.styleable.ResizeDrawableTextView_notifyNumTextSize -> {
                    // Truncated to whole pixels: a dimension resolving to 36.6 px becomes 36.
                    notifyNumTextSize = array.getDimensionPixelOffset(attr, 30)
                }
                R.styleable.ResizeDrawableTextView_notifySize -> {
                    notifySize = array.getDimension(attr, 14f)
                }
            }
        }
        array.recycle()

        /**
         *  初始化圆点的画笔 大小 颜色 位置
         */
        notifyPaint = Paint()
        // Paints are built after the attribute loop so they pick up the colors and text size read
        // from XML.
        notifyPaint.isAntiAlias = true
        notifyPaint.color = notifyBackground

        notifyNumPaint = Paint()
        notifyNumPaint.isAntiAlias = true
        notifyNumPaint.color = notifyNumBackground
        /**
         *  数字画笔
         */
        notifyNumTextPaint = TextPaint()
        //设置抗锯齿
        notifyNumTextPaint.isAntiAlias = true
        //设置画笔颜色
        notifyNumTextPaint.color = notifyNumTextColor
        //设置文字大小
        notifyNumTextPaint.textSize = notifyNumTextSize.toFloat()
    }

    /**
     * Badges are painted before super.onDraw, so the text and compound drawables are drawn over
     * them where they overlap.
     */
    override fun onDraw(canvas: Canvas) {
        /**
         *  画圆点
         *  画圆点里的数字
         */
        //1、画始终显示的小红点
        if (notify && compoundDrawables[0] != null) {
            // These bounds come from setCompoundDrawablesWithIntrinsicBounds, so they reflect
            // drawableLeftWidth and drawableLeftHeight or the intrinsic size.
            val leftDrawable = compoundDrawables[0]
            val rect = leftDrawable.bounds
            // y is horizontal: the drawable's right edge measured from the view's left, pushed
            // outward by a negative notifyMarginRight. With paddingLeft 10, width 48 and a margin
            // of -6 px, y = 64. x is vertical: the top the drawable would have if centred in the
            // measured height, shifted by notifyMarginTop.
            val y =
                (paddingLeft.toFloat() + rect.width().toFloat()) - notifyMarginRight
            val x =
                ((measuredHeight.toFloat() - rect.height().toFloat()) / 2f) + notifyMarginTop
            // The circle sits just inside that corner: with y = 64 and notifySize 14, cx = 57, cy
            // = x + 7 and the radius is 7.
            val cx = y - notifySize / 2
            val cy = x + notifySize / 2
            canvas?.drawCircle(cx, cy, notifySize / 2, notifyPaint)
        }

        //2、画按照数字显示的小红点
        if (notifyNumShow && notifyNum > 0) {
            // The count is drawn as decimal text, and its measured bounds size both the background
            // shape and the text offset.
            val text = "" + notifyNum
            val textBound = Rect()
            //获取文字大小属性
            notifyNumTextPaint.getTextBounds(
                text,
                0,
                text.length,
                textBound
            )
            // bounds.right equals the right drawable's width because its bounds start at 0. With
            // no right drawable, only the 10dp gap is kept.
            val right = (compoundDrawables[2]?.bounds?.right?.toFloat()
                ?: 0f) + dip2px(10f)
            // Example: measuredWidth 300, paddingRight 20, a 24 px right drawable and 10dp = 30 px
            // give cx = 226. cy is the vertical middle of the view.
            val cx = (measuredWidth.toFloat() - paddingRight) - right
            val cy = measuredHeight.toFloat() / 2f
            // Shifting left by half the text width and down by half its height places the text
            // roughly centred on (cx, cy); the halves use integer division.
            val tx = cx - textBound.width() / 2
            val ty = cy + textBound.height() / 2
            // A single digit gets a circle whose radius equals the text height. Two or more digits
            // get a pill twice as wide and twice as tall as the text, with fully rounded ends.
            if (text.length <= 1) {
                val radius = (textBound.height()).toFloat()
                canvas?.drawCircle(cx, cy, radius, notifyNumPaint)
            } else {
                val rectF = RectF(
                    cx - textBound.width(),
                    cy - textBound.height(),
                    cx + textBound.width(),
                    cy + textBound.height()
                )
                val radius: Float = rectF.height() / 2
                canvas?.drawRoundRect(rectF, radius, radius, notifyNumPaint)
            }
            //绘制字体
            canvas?.drawText(text, 0, text.length, tx, ty, notifyNumTextPaint)
        }
        super.onDraw(canvas)
    }

    /**
     * Sends the drawables set during inflation back through the overridden setter, so the per-side
     * sizes read in this class's constructor are applied to them.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        setCompoundDrawablesWithIntrinsicBounds(
            compoundDrawables[0],
            compoundDrawables[1],
            compoundDrawables[2],
            compoundDrawables[3]
        )
    }

    /**
     * dp转换成px
     */
    private fun dip2px(dip: Float): Float {
        // Uses the density of this view's context; it supplies the default margins and the badge
        // gap.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dip,
            getContext().getResources().getDisplayMetrics()
        );
    }

    /**
     * sp转换成px
     */
    private fun sp2px(sp: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            sp,
            getContext().getResources().getDisplayMetrics()
        )
    }

    /**
     * Each non-null drawable gets bounds anchored at 0,0, and each dimension is chosen on its own.
     * A positive configured value wins; otherwise the intrinsic value is used. So width 40 with no
     * height on a 24x24 icon gives 40x24, which can stretch it.
     */
    override fun setCompoundDrawablesWithIntrinsicBounds(
        left: Drawable?,
        top: Drawable?,
        right: Drawable?,
        bottom: Drawable?
    ) {
        if (left != null) {
            left.setBounds(
                0, 0, if (drawableLeftWidth <= 0) left.intrinsicWidth
                else drawableLeftWidth, if (drawableLeftHeight <= 0) left.intrinsicHeight
                else drawableLeftHeight
            )
        }
        if (right != null) {
            right.setBounds(
                0,
                0,
                if (drawableRightWidth <= 0) right.intrinsicWidth else drawableRightWidth,
                if (drawableRightHeight <= 0) right.intrinsicHeight else drawableRightHeight
            )
        }
        if (top != null) {
            top.setBounds(
                0,
                0,
                if (drawableTopWidth <= 0) top.intrinsicWidth else drawableTopWidth,
                if (drawableTopHeight <= 0) top.intrinsicHeight else drawableTopHeight
            )
        }
        if (bottom != null) {
            bottom.setBounds(
                0,
                0,
                if (drawableBottomWidth <= 0) bottom.intrinsicWidth else drawableBottomWidth,
                if (drawableBottomHeight <= 0) bottom.intrinsicHeight else drawableBottomHeight
            )
        }
        // setCompoundDrawables keeps the bounds just set instead of resetting them to the
        // intrinsic size.
        setCompoundDrawables(left, top, right, bottom)
    }

}
