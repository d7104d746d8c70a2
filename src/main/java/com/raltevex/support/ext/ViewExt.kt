/*
 * Adds click helpers to View and TextView, keeping per-view state in view tags. The single-click
 * variants drop any click that comes within a given window of the timestamp tag. The double-click
 * variant shares that same timestamp and adds a flag tag marking a pending first tap. The drawable
 * helpers hit-test ACTION_DOWN coordinates against the compound drawables' sizes and the view's
 * padding. Each helper replaces the view's existing click or touch listener.
 */
package com.raltevex.support.ext

import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.raltevex.support.R
import com.raltevex.support.util.LoginStateUtil
import com.raltevex.support.widget.TextSpan

/**
 * 最后点击时间
 */
var View.lastClickTime: Long
    get() = getTag(R.id.idTagSingleClick)?.toString()?.toLongOrNull() ?: 0L
    set(value) = setTag(R.id.idTagSingleClick, value)

/**
 * With no tag stored, lastClickTime reads 0, so the first click always passes; with duration 1000
 * and a click stamped at 5000, a click at 5600 is dropped because 600 < 1000.
 */
private fun View.canClick(duration: Long) = System.currentTimeMillis() - lastClickTime >= duration

/**
 * 防抖动 单击
 * @block 执行的语句块
 */
fun View.singleClick(block: () -> Unit) {
    singleClick(1000, block)
}

fun View.singleClick(checkLogin: Boolean, block: () -> Unit) {
    singleClick(1000, checkLogin,block)
}

fun View.singleClick(duration: Long, block: () -> Unit) {
    this.setOnClickListener {
        // This overload always goes through LoginStateUtil.checkLogin, and the stamp is set only
        // inside its callback, so a click that never reaches block does not restart the window.
        if (canClick(duration)) LoginStateUtil.checkLogin {
            block()
            lastClickTime = System.currentTimeMillis()
        }
    }
}

fun View.singleClick(duration: Long, checkLogin: Boolean, block: () -> Unit) {
    this.setOnClickListener {
        // With checkLogin false the block runs directly; in both branches the timestamp is written
        // only after block returns.
        if (canClick(duration)) if (checkLogin){
            LoginStateUtil.checkLogin {
                block()
                lastClickTime = System.currentTimeMillis()
            }
        } else {
            block()
            lastClickTime = System.currentTimeMillis()
        }
    }
}


/**
 * 是否是第一次点击
 */
var View.firstClicked: Boolean
    get() = getTag(R.id.idTagDoubleClick)?.toString()?.toBoolean() ?: false
    set(value) = setTag(R.id.idTagDoubleClick, value)

fun View.isDoubleClick(duration: Long) =
    System.currentTimeMillis() - lastClickTime <= duration

/**
 * 防抖动 双击
 * @block 执行的语句块
 */
fun View.doubleClick(block: () -> Unit) {
    doubleClick(1000, block)
}

/**
 * 限制时间内的方式，实现双击
 */
fun View.doubleClick(duration: Long, block: () -> Unit) {
    this.setOnClickListener {
        // With duration 1000, a tap at t=0 sets the flag; a tap at t=400 runs block and clears it;
        // a tap at t=1500 instead counts as a new first tap.
        firstClicked = if (firstClicked && isDoubleClick(duration)) {
            block()
            false
        } else {
            true
        }
        lastClickTime = System.currentTimeMillis()
    }
}

/**
 * 点击
 */
fun TextView.drawableClick(block: TextView.() -> Boolean) {
    this.setOnTouchListener { v, e ->
        when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                //drawableLeft
                val d1 = this.compoundDrawables[0]
                if (d1 != null) {
                    // The 10-pixel slack widens each zone; with paddingLeft 16 and a 24-wide
                    // drawable, touches at x up to 50 count.
                    if (e.x <= paddingLeft + d1.bounds.width() + 10) {
                        block(v as TextView)
                    }
                }
                //drawableRight
                val d2 = this.compoundDrawables[2]
                if (d2 != null) {
                    if (e.x >= v.width - this.paddingRight - d2.bounds.width() - 10) {
                        block(v as TextView)
                    }
                }
            }
        }
        // Returning false leaves the touch unconsumed, so normal click handling still runs; the
        // Boolean from block is ignored.
        false
    }
}

/**
 * 指定位置
 * 点击
 */
fun TextView.drawableClickAtPosition(block: (TextView, Int) -> Boolean) {
    this.setOnTouchListener { v, e ->
        when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                //drawableLeft
                val d1 = this.compoundDrawables[0]
                if (d1 != null) {
                    if (e.x <= paddingLeft + d1.bounds.width()
                        && e.x >= paddingLeft
                    ) {
                        block(v as TextView, 0)
                    }
                }
                //drawableTop
                val d2 = this.compoundDrawables[1]
                // The top and bottom tests check only y, so a touch anywhere across the width in
                // that band counts, and a corner touch can call block twice with different
                // positions.
                if (d2 != null) {
                    if (e.y <= paddingTop + d2.bounds.height()
                        && e.y >= paddingTop
                    ) {
                        block(v as TextView, 1)
                    }
                }
                //drawableRight
                val d3 = this.compoundDrawables[2]
                if (d3 != null) {
                    if (e.x >= v.width - this.paddingRight - d3.bounds.width()
                        && e.x <= v.width - this.paddingRight
                    ) {
                        block(v as TextView, 2)
                    }
                }
                //drawableBottom
                val d4 = this.compoundDrawables[3]
                if (d4 != null) {
                    if (e.y >= v.height - this.paddingBottom - d4.bounds.height()
                        && e.y <= v.height - this.paddingBottom
                    ) {
                        block(v as TextView, 3)
                    }
                }
            }
        }
        false
    }
}

fun TextView.updateDrawable(position: Int, drawable: Drawable?) {
    if (position in 0..3) {
        val ds = compoundDrawables
        ds[position] = drawable
        // setCompoundDrawables uses each drawable's current bounds, so a new drawable needs its
        // bounds set; positions outside 0..3 do nothing.
        this.setCompoundDrawables(ds[0], ds[1], ds[2], ds[3])
    }
}

fun TextView.setTextSpan(textSpan: TextSpan) : TextView {
    setText(textSpan)
    return this
}
