/*
 * Draws a row of stars as a rating and lets a press set the rating. preparePaint renders one empty
 * and one full star into starSize-square bitmaps, either by drawing a five-pointed path or by
 * scaling a supplied drawable, and puts each bitmap on its paint as a shader. onDraw paints every
 * slot with the empty paint, then paints whole stars and one clipped partial star over them with
 * the full paint. onMeasure sizes the view from starSize, starCount and starSpace. onTouchEvent
 * turns the x of a press into a rating, and the rating setter redraws.
 */
package com.raltevex.support.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.raltevex.support.R

/**
 * State falls into three groups: layout values (starSize, starSpace, starCount), the rating and
 * stepSize that decide how much is filled, and styling fields that only preparePaint reads.
 */
class RatingBar : View {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * indexCount and getIndex return only the attributes present in the XML, so absent ones keep
     * their property defaults. Values go through the setters, so the starSize setter may run
     * preparePaint before later colour or image attributes have been read.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        if (attrs != null) {
            context.obtainStyledAttributes(attrs, R.styleable.RatingBar).apply {
                val n = indexCount
                for (i in 0 until n) {
                    val attr = getIndex(i)
                    when (attr) {
                        R.styleable.RatingBar_rb_starSpace -> starSpace = getDimensionPixelSize(attr, starSpace)
                        R.styleable.RatingBar_rb_starSize -> starSize = getDimensionPixelSize(attr, starSize)
                        R.styleable.RatingBar_rb_starCount -> starCount = getInt(attr, starCount)
                        R.styleable.RatingBar_rb_stepSize -> stepSize = getFloat(attr, stepSize)
                        R.styleable.RatingBar_rb_rating -> rating = getFloat(attr, rating)
                        R.styleable.RatingBar_rb_emptyStarImg -> getDrawable(attr)?.let { emptyStar = it }
                        R.styleable.RatingBar_rb_emptyStarColor -> emptyStarColor = getColor(attr, 0)
                        R.styleable.RatingBar_rb_emptyStarType -> emptyStarType = getInt(attr, 1)
                        R.styleable.RatingBar_rb_fullStarImg -> getDrawable(attr)?.let { fullStar = it }
                        R.styleable.RatingBar_rb_fullStarStartColor -> fullStarStartColor = getColor(attr, 0)
                        R.styleable.RatingBar_rb_fullStarEndColor -> fullStarEndColor = getColor(attr, 0)
                        R.styleable.RatingBar_rb_fullStarColorOrientation -> fullStarColorOrientation = getInt(attr, 1)
                        R.styleable.RatingBar_rb_fullStarColor -> fullStarColor = getColor(attr, 0)
                        R.styleable.RatingBar_rb_drawStarRatio -> radiusRatio = getFloat(attr, radiusRatio)
                        R.styleable.RatingBar_rb_touchable -> touchable = getBoolean(attr, touchable)
                        else -> { }
                    }
                }
                recycle()
            }
        }
        // Runs again once every attribute is set, so the bitmaps use the final colours, drawables
        // and radiusRatio rather than whatever was set when the starSize setter fired.
        preparePaint()
        drawStarBounds = Rect()
    }
    /**
     * onDraw only draws rectangles with emptyStarPaint and fullStarPaint, so the CLAMP
     * BitmapShader set here is what supplies the star image. A supplied drawable takes precedence
     * over the drawn path, and one scratch paint serves both branches.
     */
    private fun preparePaint() {
        val tilemode = Shader.TileMode.CLAMP
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = Color.DKGRAY
        val radius = starSize / 2f
        // This is the inner radius of the star's valleys. With starSize 30 and radiusRatio 0.54,
        // the tips sit 15 px from the centre and the valleys 8.1 px.
        val drawStar = radius * radiusRatio
        // sin(π/2) is 1, so this works out to 2·radius/10, which is starSize/10: a 30 px star is
        // shifted 3 px down.
        val dotTrans = ((radius - -Math.sin(Math.PI / 2) * radius) / 10).toFloat()
        val dotTrack = radius
        // init emptyStar paint
        if (!this::emptyStar.isInitialized) {
            // A colour of 0 counts as unset, so a colour whose int value is 0 falls back to
            // colorAccent.
            if (emptyStarColor != 0) {
                paint.color = emptyStarColor
            } else {
                paint.color = context.resources.getColor(R.color.colorAccent)
            }
            // 1: stroke, otherwise fill
            if (emptyStarType == 1) {
                paint.style = Paint.Style.STROKE
            } else {
                paint.style = Paint.Style.FILL
            }

            var x01: Float
            var y01: Float
            var x02: Float
            var y02: Float

            val path = Path()
            // Each pass adds an outer point at 18° + 72°·i and an inner point 36° further on,
            // drawStar from the centre. Five passes give one closed five-pointed star, whatever
            // starCount is.
            for (i in 0 until 5) {
                val startAngle = i * 72
                x01 = (dotTrack + dotTrack * Math.cos((18f + startAngle) / 180 * Math.PI)).toFloat()
                // y is subtracted because canvas y grows downward. At i = 1 the outer angle is
                // 90°, which gives (radius, 0), the top tip.
                y01 = (dotTrack - dotTrack * Math.sin((18f + startAngle) / 180 * Math.PI)).toFloat()
                x02 = (dotTrack + drawStar * Math.cos((54f + startAngle) / 180 * Math.PI)).toFloat()
                y02 = (dotTrack - drawStar * Math.sin((54f + startAngle) / 180 * Math.PI)).toFloat()
                if (i == 0) {
                    path.moveTo(x01, y01)
                } else {
                    path.lineTo(x01, y01)
                }
                path.lineTo(x02, y02)
            }
            path.close()

            // bitmap
            val bitmap = Bitmap.createBitmap(starSize, starSize, Bitmap.Config.ARGB_8888)
            // canvas
            val canvas = Canvas(bitmap)
            // Moves the whole path down by dotTrans while the bitmap keeps its starSize height.
            canvas.translate(0f, dotTrans)
            canvas.drawPath(path, paint)
            emptyStarPaint.shader = BitmapShader(bitmap, tilemode, tilemode)
        } else {
            val bitmap = resizeDrawable(emptyStar, starSize)
            emptyStarPaint.shader = BitmapShader(bitmap, tilemode, tilemode)
        }
        // init fullStar paint
        if (!this::fullStar.isInitialized) {
            // Reset here because the scratch paint may still be set to STROKE by the empty-star
            // branch.
            paint.style = Paint.Style.FILL
            // A gradient needs both end colours and overrides fullStarColor. It stays on the
            // scratch paint as its shader.
            if (fullStarStartColor != 0 && fullStarEndColor != 0) {
                val starlen = starSize * 1f
                // 1: horizontal gradient, otherwise diagonal
                paint.shader = when (fullStarColorOrientation) {
                    // The horizontal gradient runs left to right across one star width; the other
                    // runs corner to corner.
                    1 -> LinearGradient(0f, 0f, starlen, 0f,
                            fullStarStartColor, fullStarEndColor, tilemode)
                    else -> LinearGradient(0f, 0f, starlen, starlen, fullStarStartColor,
                            fullStarEndColor, tilemode)
                }
            } else if (fullStarColor != 0) {
                paint.color = fullStarColor
            } else {
                paint.color = context.resources.getColor(R.color.colorAccent)
            }

            var x01: Float
            var y01: Float
            var x02: Float
            var y02: Float

            val path = Path()

            // Uses the same outline as the empty star, so a filled star lies exactly over its
            // empty one.
            for (i in 0 until 5) {
                val startAngle = i * 72
                x01 = (dotTrack + dotTrack * Math.cos((18f + startAngle) / 180 * Math.PI)).toFloat()
                y01 = (dotTrack - dotTrack * Math.sin((18f + startAngle) / 180 * Math.PI)).toFloat()
                x02 = (dotTrack + drawStar * Math.cos((54f + startAngle) / 180 * Math.PI)).toFloat()
                y02 = (dotTrack - drawStar * Math.sin((54f + startAngle) / 180 * Math.PI)).toFloat()
                if (i == 0) {
                    path.moveTo(x01, y01)
                } else {
                    path.lineTo(x01, y01)
                }
                path.lineTo(x02, y02)
            }
            path.close()

            // bitmap
            val bitmap = Bitmap.createBitmap(starSize, starSize, Bitmap.Config.ARGB_8888)
            // canvas
            val canvas = Canvas(bitmap)
            canvas.translate(0f, dotTrans)
            canvas.drawPath(path, paint)
            fullStarPaint.shader = BitmapShader(bitmap, tilemode, tilemode)
        } else {
            val bitmap = resizeDrawable(fullStar, starSize)
            fullStarPaint.shader = BitmapShader(bitmap, tilemode, tilemode)
        }

    }
    /**
     * Rasterises the drawable at its intrinsic size, then scales it to exactly starSize square
     * without keeping the aspect ratio. A 48 × 24 drawable with starSize 30 is scaled by 0.625 and
     * 1.25.
     */
    private fun resizeDrawable(sourceDrawable: Drawable, starSize: Int): Bitmap {
        // A drawable without an intrinsic size (-1), as a shape, is drawn at starSize.
        val w = sourceDrawable.intrinsicWidth.takeIf { it > 0 } ?: starSize
        val h = sourceDrawable.intrinsicHeight.takeIf { it > 0 } ?: starSize
        //创建一个空白的位图
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        //创建画布
        val canvas = Canvas(bitmap)
        sourceDrawable.setBounds(0, 0, w, h)
        sourceDrawable.draw(canvas)
        // The bitmap is already the right size, so no second bitmap is made.
        if (w == starSize && h == starSize) {
            return bitmap
        }
        //创建操作图片用的 Matrix 对象
        val matrix = Matrix()
        val scaleWidth = (starSize * 1f) / w
        val scaleHeight = (starSize * 1f) / h
        matrix.postScale(scaleWidth, scaleHeight)
        val resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true)
        return resizeBitmap
    }
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Height is always exact: starSize plus the top and bottom padding, whatever the parent
        // asks for.
        val measuredHeight = MeasureSpec
                .makeMeasureSpec(starSize + paddingTop + paddingBottom, MeasureSpec.EXACTLY)
        // Under AT_MOST, as with wrap_content, width is the row itself without padding: 5 stars of
        // 30 with space 10 give 150 + 40 = 190. Any other mode keeps the parent's width spec.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            val measuredWidth = MeasureSpec
                    .makeMeasureSpec(starSize * starCount + (starCount - 1) * starSpace, MeasureSpec.EXACTLY)
            super.onMeasure(measuredWidth, measuredHeight)
        } else {
            super.onMeasure(widthMeasureSpec, measuredHeight)
        }
    }
    /**
     * Two passes start from the same origin: every slot first gets an empty star, then full stars
     * are painted over the leading slots.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Reset on every frame because the partial star below narrows the right edge.
        drawStarBounds.left = 0
        drawStarBounds.top = 0
        drawStarBounds.right = starSize
        drawStarBounds.bottom = starSize
        // Translating the canvas moves the shader with it, so each rect shows the bitmap from its
        // own left edge.
        val steplen = starSize + starSpace * 1f
        val saveCount = canvas.save()
        for (i in 0 until starCount) {
            canvas.drawRect(drawStarBounds, emptyStarPaint)
            canvas.translate(steplen, 0f)
        }
        // Returns to the first slot for the filled pass.
        canvas.restoreToCount(saveCount)
        // Whole part of the rating. It is not limited to starCount, so a larger rating paints past
        // the last empty slot.
        val int = rating.toInt()
        val decimal = rating - int
        for (i in 0 until int) {
            canvas.drawRect(drawStarBounds, fullStarPaint)
            canvas.translate(steplen, 0f)
        }
        if (decimal > 0) {
            // with a step size of 1 the partial star is not drawn
            val posfix = when (stepSize) {
                // With stepSize 0.5, a fraction above one half becomes a full star and anything
                // else a half: 3.3 draws half a fourth star, 3.7 a whole one.
                0.5f -> if (decimal > 0.5) 1f else 0.5f
                1f -> 0f
                else -> decimal
            }
            // The extra 0.01 keeps a fraction such as 0.3999 from losing a pixel to truncation.
            // With starSize 30 and decimal 0.5, right is (30 × 0.51).toInt() = 15, so the left
            // half of the full bitmap covers the empty one.
            drawStarBounds.right = (starSize * (posfix + 0.01f)).toInt()
            canvas.drawRect(drawStarBounds, fullStarPaint)
        }
        // Undoes the translations before returning to the caller.
        canvas.restoreToCount(saveCount)
    }
    /**
     * Only ACTION_DOWN sets a rating. The return value comes from View's default handling, so the
     * rest of the gesture reaches this view only when that handling consumes the down, as it does
     * for a clickable view.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (touchable && event.action == MotionEvent.ACTION_DOWN) {
            val x = event.x.toInt()
            val steplen = starSize + starSpace
            // Star index of the tap; the gap counts as part of each step. With starSize 30 and
            // starSpace 10 (steplen 40), x = 95 gives strat 2 and end 15. 15 × 10 / 40 = 3.75
            // rounds to 0.4, so stepSize 0.5 sets 2.5, stepSize 1 sets 3 (the tapped star is
            // full) and other steps set 2.4.
            val strat = x / steplen
            // Offset within the step. If it is 0, the press hit a step boundary and the rating
            // stays the whole number strat.
            val end = x % steplen
            rating = strat * 1f
            if (end != 0) {
                when (stepSize) {
                    0.5f -> {
                        // Tenths into the step: any press past the boundary adds at least a half,
                        // and 6 tenths or more adds a whole star.
                        val posfix = Math.rint((end * 10f / steplen).toDouble()).toFloat() / 10
                        rating += if (posfix > 0.5) 1f else 0.5f
                    }
                    1f -> {
                        rating += 1f
                    }
                    else -> {
                        // Tenths are measured over the whole step, gap included. With steplen 40,
                        // the star's right edge (end 30) gives rint(7.5) = 8, adding 0.8.
                        rating += Math.rint((end * 10f / steplen).toDouble()).toFloat() / 10
                    }
                }
            }
            invalidate()
        }
        return super.onTouchEvent(event)
    }
    /**
     * starSpace
     */
    var starSpace: Int = 10
        get() = field
        set(value) {
            // Only a redraw is needed, because onDraw applies spacing by translating the canvas.
            if (field != value) {
                field = value
                invalidate()
            }
        }
    /**
     * starSize
     */
    var starSize: Int = 30
        get() = field
        set(value) {
            if (field != value) {
                field = value
                // The star bitmaps are sized to starSize, so they are rebuilt here. preparePaint
                // runs only here and in the constructor, so changes to the star drawables or
                // colours show only after one of these. The measured size follows starSize.
                preparePaint()
                requestLayout()
                invalidate()
            }
        }
    /**
     * starCount
     */
    var starCount: Int = 5
        get() = field
        set(value) {
            if (field != value) {
                field = value
                // The measured width follows starCount.
                requestLayout()
                invalidate()
            }
        }
    /**
     * stepSize
     */
    var stepSize: Float = 1f
        get() = field
        set(value) {
            // stepSize is read only by onDraw's partial star and by onTouchEvent. Only 0.5 and 1
            // get special handling, and they are compared exactly.
            if (field != value) {
                field = value
                invalidate()
            }
        }
    /**
     * rating
     */
    var rating = 5f
        get() = field
        set(value) {
            // Any float is accepted; onDraw splits it into whole stars and one partial star.
            if (field != value) {
                field = value
                invalidate()
            }
        }
    /**
     * Each paint holds its star bitmap as a shader, set by preparePaint.
     */
    private val emptyStarPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val fullStarPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Checked with isInitialized: if it was never set, preparePaint draws the star path instead.
     */
    lateinit var emptyStar: Drawable
    var emptyStarColor: Int = 0
    // 1: stroke, otherwise fill
    var emptyStarType = 1
    lateinit var fullStar: Drawable
    /**
     * Used only when both ends are non-zero; together they override fullStarColor.
     */
    var fullStarStartColor: Int = 0
    var fullStarEndColor: Int = 0
    // 1: horizontal gradient, otherwise diagonal
    var fullStarColorOrientation: Int = 1
    var fullStarColor: Int = 0
    /**
     * Inner radius as a fraction of the outer one; a higher value gives a fatter star.
     */
    var radiusRatio: Float = 0.54f
    var touchable = true
        get() = field
        set(value) {
            if (field != value) {
                field = value
            }
        }
    /**
     * One rect is reused for every star slot and always starts at 0,0. The partial star in onDraw
     * shrinks its right edge.
     */
    private val drawStarBounds: Rect
}
