/*
 * Converts dp and sp values to pixels using the context's display metrics, and reads the screen
 * size and status bar height in pixels; it is a set of stateless static helpers.
 */
package com.raltevex.support.util

import android.content.Context
import android.util.TypedValue

/**
 * 尺寸工具类
 */
object DimenUtils {

    /**
     * dp转px(四舍五入)
     */
    @JvmStatic
    fun dip2px(context: Context, dpValue: Float): Int {
        // Adding 0.5 before truncating rounds positive results to the nearest pixel: 2dp at
        // density 2.625 gives 5.25 + 0.5 = 5.75, which becomes 5.
        return (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    /**
     * sp转px
     */
    @JvmStatic
    fun sp2px(context: Context, spValue: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, context.resources.displayMetrics)
    }

    /**
     * 屏幕宽度(px)
     */
    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    /**
     * 屏幕高度(px)
     */
    @JvmStatic
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    /**
     * 状态栏高度(px)，取系统的 status_bar_height，没有时按 24dp 计算
     */
    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // An id of 0 means the system dimen was not found.
        return if (id > 0) context.resources.getDimensionPixelSize(id) else dip2px(context, 24f)
    }
}
