/*
 * Extends CircleImageView by painting extra shapes over the image in onDrawForeground. A filled
 * wedge and then a DST_IN rectangle are drawn into a saved layer. The layer is composited over the
 * image when it is restored.
 */
package com.raltevex.support.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.raltevex.support.util.DimenUtils

class LiveIcon @JvmOverloads constructor(context: Context, attributeSet: AttributeSet, defStyle: Int = 0) : CircleImageView(context, attributeSet, defStyle) {

	private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
	/**
	 * Both sizes hold the values passed to DimenUtils.dip2px and hold its result after init.
	 */
	private var txtBgWidth = 32.5f
	private var txtBgHeight = 14f

	init {
		mPaint.isDither = false
		mPaint.color = Color.parseColor("#0055FF")
		txtBgWidth = DimenUtils.dip2px(context, txtBgWidth).toFloat()
		txtBgHeight = DimenUtils.dip2px(context, txtBgHeight).toFloat()
	}

	override fun onDrawForeground(canvas: Canvas) {
		super.onDrawForeground(canvas)
		// 关闭硬件加速
		setLayerType(View.LAYER_TYPE_SOFTWARE, null)
		val layer = canvas?.saveLayer(null, null) ?: 0
		// 画背景
		val diameter = mBorderWidth.toFloat()
		val right = measuredWidth - diameter
		var rectBg = RectF(diameter, diameter, right, right)
		mPaint.color = Color.GREEN
		// A start of -135° with a 90° sweep covers the top quarter of the circle, centered on 12
		// o'clock, as a filled wedge.
		canvas?.drawArc(rectBg, -135f, 90f, true, mPaint)
		// 开启图形混合
		mPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
		mPaint.color = Color.RED
		// 画文字背景
		canvas?.drawRect((measuredWidth - txtBgWidth) / 2, diameter, measuredWidth - (measuredWidth - txtBgWidth) / 2, diameter + txtBgHeight, mPaint)
		// 关闭图形混合
		mPaint.xfermode = null
		canvas?.restoreToCount(layer)
	}

}
