/*
 * Behaves as a RecyclerView that neither intercepts nor handles touches, so it never scrolls by
 * touch while its children still receive events through normal dispatch.
 */
package com.raltevex.support.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.recyclerview.widget.RecyclerView

class NoTouchRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
	: RecyclerView(context, attrs, defStyleAttr) {

	override fun dispatchTouchEvent(ev: MotionEvent?): Boolean
			= super.dispatchTouchEvent(ev)

	override fun onInterceptTouchEvent(e: MotionEvent?): Boolean = false

	override fun onTouchEvent(e: MotionEvent?): Boolean = false

}
