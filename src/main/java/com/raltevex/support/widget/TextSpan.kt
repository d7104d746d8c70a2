/*
 * A SpannableString where first() selects a range and each style call adds a span over that range.
 * The selection stays until first() is called again, so several styles can stack on one range.
 * While nothing is selected, style calls add nothing.
 */
package com.raltevex.support.widget

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.MetricAffectingSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import com.blankj.utilcode.util.ColorUtils

/**
 * 可链式设置样式的文本：first 选中一段文字，之后的样式作用于这段文字
 * 例：TextSpan("¥100").first("¥").verticalCenter(size)
 */
class TextSpan(text: CharSequence) : SpannableString(text) {
    /**
     * The selected range; start equal to end means nothing is selected, which is the state at
     * creation.
     */
    private var start = 0
    private var end = 0

    /**
     * 选中第一次出现的 [target]；找不到时之后的样式不生效
     */
    fun first(target: String): TextSpan {
        val index = toString().indexOf(target)
        // A miss sets both ends to 0, and an empty target also gives an empty range, so span()
        // skips the styles that follow.
        start = if (index < 0) 0 else index
        end = if (index < 0) 0 else index + target.length
        return this
    }

    private fun span(what: Any): TextSpan {
        // An empty range is skipped. The EXCLUSIVE_EXCLUSIVE flag means text inserted at either
        // edge does not take the style.
        if (end > start) {
            setSpan(what, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return this
    }

    /**
     * 选中文字的颜色
     */
    fun textColor(@ColorInt color: Int): TextSpan = span(ForegroundColorSpan(color))

    fun textColorRes(@ColorRes colorRes: Int): TextSpan = textColor(ColorUtils.getColor(colorRes))

    /**
     * 点击选中文字时执行 [block]，[textView] 是显示本文本的控件
     */
    fun onClick(textView: TextView, block: () -> Unit): TextSpan {
        // LinkMovementMethod is needed for a ClickableSpan to receive taps; the transparent
        // highlight hides the pressed background.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.highlightColor = Color.TRANSPARENT
        return span(object : ClickableSpan() {
            override fun onClick(widget: View) = block()

            override fun updateDrawState(ds: TextPaint) {
                // Without a super call, the text keeps its color and the link underline is
                // dropped.
                ds.isUnderlineText = false
            }
        })
    }

    /**
     * 选中文字改为 [size] px，并与其余文字垂直居中
     */
    fun verticalCenter(size: Int): TextSpan = span(object : MetricAffectingSpan() {
        override fun updateMeasureState(paint: TextPaint) = apply(paint)

        override fun updateDrawState(paint: TextPaint) = apply(paint)

        private fun apply(paint: TextPaint) {
            val old = paint.fontMetrics
            paint.textSize = size.toFloat()
            val new = paint.fontMetrics
            // (ascent + descent) / 2 is the text middle relative to the baseline, and the shift
            // lines up the old and new middles. With old -30 + 8 = -22 and new -15 + 4 = -11, the
            // shift is (-22 + 11) / 2 = -5.5, which becomes -5 and moves the smaller text up.
            paint.baselineShift += (((old.ascent + old.descent) - (new.ascent + new.descent)) / 2).toInt()
        }
    })
}
