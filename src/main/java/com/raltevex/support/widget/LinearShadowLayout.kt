/*
 * Gives a LinearLayout an optional shadow and an optional rounded background fill, both read once
 * from XML attributes in init. A shadow is set up only when both a color and a positive size are
 * given. Type 1 hands the view to ShadowUtils, and any other type installs a
 * ShadowWrapper.ShadowDrawable as the background. A nonzero bgColor creates a paint that onDraw
 * uses to fill the area inside the shadow.
 */
package com.raltevex.support.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.LinearLayout

import androidx.core.view.ViewCompat

import com.blankj.utilcode.util.ShadowUtils
import com.raltevex.support.R

class LinearShadowLayout @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0)
	: LinearLayout(context, attributeSet, defStyleAttr) {

	private var shadowCornerRadius = 0f
	private var shadowColor = 0
	private var bgColor = 0
	private var shadowSize = 0f
	/**
	 * Defaults to 1, so the ShadowUtils path is taken unless the attribute gives another value.
	 */
	private var shadowType = 1

	private var bgPaint: Paint? = null

	init {
		val typeArray = context.obtainStyledAttributes(attributeSet, R.styleable.LinearShadowLayout)
		shadowCornerRadius = typeArray.getDimension(R.styleable.LinearShadowLayout_shadowCornerRadius, 0f)
		shadowColor = typeArray.getColor(R.styleable.LinearShadowLayout_shadowColor, 0)
		bgColor = typeArray.getColor(R.styleable.LinearShadowLayout_bgColor, 0)
		shadowSize = typeArray.getDimension(R.styleable.LinearShadowLayout_shadowSize, 0f)
		shadowType = typeArray.getInt(R.styleable.LinearShadowLayout_shadowType, shadowType)
		typeArray.recycle()

		// A shadowColor of 0 or a shadowSize of 0 skips the shadow entirely.
		if (shadowColor != 0 && shadowSize > 0) {
			if (shadowType == 1) {
				val config = ShadowUtils.Config()
				// The size is truncated to whole pixels and used as both the size and the max
				// size.
				config.setShadowSize(shadowSize.toInt())
				config.setShadowMaxSize(shadowSize.toInt())
				config.setShadowRadius(shadowCornerRadius)
				config.setShadowColor(shadowColor)
				ShadowUtils.apply(this, config)
			} else {
				val builder = ShadowWrapper.ShadowDrawable.Builder(shadowColor, shadowSize.toInt(), shadowType)
				builder.setShadowCornerRadius(shadowCornerRadius)
				ViewCompat.setBackground(this, builder.build())
			}
		}

		if (bgColor != 0) {
			// The fill is drawn in onDraw, which a layout without a background would skip.
			setWillNotDraw(false)
			bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
			bgPaint?.style = Paint.Style.FILL
			bgPaint?.color = bgColor
		}
	}

	override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)
		bgPaint?.let {
			// The fill is inset by shadowSize on every side, and shadowSize also sets the corner
			// radius. For example, a 200x100 view with shadowSize 8 fills 8..192 by 8..92 with 8px
			// corners.
			val rectF = RectF(shadowSize, shadowSize, measuredWidth - shadowSize, measuredHeight - shadowSize)
			canvas?.drawRoundRect(rectF, shadowSize, shadowSize, it)
		}
	}

}
