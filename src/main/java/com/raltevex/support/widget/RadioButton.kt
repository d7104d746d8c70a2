/*
 * Builds checked and unchecked drawables and text colors from XML into state lists, so the
 * compound drawable and the text follow the checked state. The inherited button drawable is
 * cleared. Each drawable gets bounds from the configured size or its intrinsic size.
 * setCustomDrawable then places the result on the side chosen by drawablePosition. When only one
 * of a pair is set, that one is used for every state.
 */
package com.raltevex.support.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet

import com.raltevex.support.R

class RadioButton @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) :
        SingleImageCenterRadioButton(context, attributeSet) {

    var checkedDrawable: Drawable? = null
    var unCheckedDrawable: Drawable? = null
    var drawableWidth = 0
    var drawableHeight = 0
    var drawablePosition = 1
    var checkedTextColor = 0
    var unCheckedTextColor = 0

    init {
        buttonDrawable = null
        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.RadioButton)
        val indexCount = typedArray.indexCount
        for (i in 0 until indexCount) {
            val index = typedArray.getIndex(i)
            // 属性在 R.styleable.RadioButton 中的下标
            when (index) {
                // The case values depend on the attribute order in R.styleable.RadioButton, so
                // reordering that declaration remaps which field each attribute sets.
                0 -> {
                    checkedDrawable = typedArray.getDrawable(index)
                }
                5 -> {
                    unCheckedDrawable = typedArray.getDrawable(index)
                }
                3 -> {
                    // Positions 0 to 3 map to left, top, right and bottom in setCustomDrawable,
                    // and the default 1 puts the drawable on top.
                    drawablePosition = typedArray.getInt(index, 1)
                }
                4 -> {
                    drawableWidth = typedArray.getDimensionPixelOffset(index, 0)
                }
                2 -> {
                    drawableHeight = typedArray.getDimensionPixelOffset(index, 0)
                }
                1 -> {
                    // Only attributes actually present are visited, so these defaults apply only
                    // when the attribute exists but resolves to no color.
                    checkedTextColor = typedArray.getColor(index, -0x10000)
                }
                6 -> {
                    unCheckedTextColor = typedArray.getColor(index, -0x777778)
                }
            }
        }
        typedArray.recycle()

        // A width or height of 0 or less falls back to the drawable's intrinsic size on that axis.
        // For example, width 48 with no height on a 24x24 drawable gives bounds 0,0,48,24.
        if (checkedDrawable != null) {
            checkedDrawable?.bounds =
                    Rect(0, 0,
                            if (drawableWidth <= 0) (checkedDrawable?.intrinsicWidth ?: 0)
                            else drawableWidth,
                            if (drawableHeight <= 0) checkedDrawable?.intrinsicHeight ?: 0
                            else drawableHeight)
        }
        if (unCheckedDrawable != null) {
            unCheckedDrawable?.bounds =
                    Rect(0, 0,
                            if (drawableWidth <= 0)
                                unCheckedDrawable?.intrinsicWidth ?: 0
                            else drawableWidth,
                            if (drawableHeight <= 0) unCheckedDrawable?.intrinsicHeight ?: 0
                            else drawableHeight)
        }

        var sld: StateListDrawable? = null
        // The empty state set is added last because a StateListDrawable uses the first matching
        // entry, so it catches every state that is not checked.
        if (checkedDrawable != null && unCheckedDrawable != null) {
            sld = StateListDrawable()
            sld.addState(intArrayOf(android.R.attr.state_checked), checkedDrawable)
            sld.addState(intArrayOf(), unCheckedDrawable)
            // setCompoundDrawables uses a drawable's existing bounds, so the list takes the
            // checked drawable's size.
            sld.bounds = checkedDrawable?.bounds!!
            setCustomDrawable(drawablePosition, sld)
        }
        // With only one drawable set, it is shown in both states.
        if (sld == null && (checkedDrawable != null || unCheckedDrawable != null)) {
            setCustomDrawable(drawablePosition,
                    if (checkedDrawable != null) checkedDrawable else unCheckedDrawable)
        }

        var csl: ColorStateList? = null
        // A color of 0 counts as unset, so both colors must be nonzero to build a checked and
        // not-checked ColorStateList.
        if (checkedTextColor != 0 && unCheckedTextColor != 0) {
            val states = arrayOf(
                    intArrayOf(android.R.attr.state_checked),
                    intArrayOf(-android.R.attr.state_checked))
            val colors = intArrayOf(checkedTextColor, unCheckedTextColor)
            csl = ColorStateList(states, colors)
            setTextColor(csl)
        }
        if (csl == null && (checkedTextColor != 0 || unCheckedTextColor != 0)) {
            // With one color set, it applies in every state. checkedTextColor is chosen when
            // nonzero, and otherwise unCheckedTextColor is used.
            setTextColor(
                    (if (checkedTextColor != 0) checkedTextColor else null) ?: unCheckedTextColor)
        }
    }

    /**
     * Keeps the current four compound drawables and replaces only the one at position. A position
     * outside 0..3 changes nothing. The drawable must already have bounds, which init sets
     * beforehand.
     */
    private fun setCustomDrawable(position: Int, drawable: Drawable?) {
        val drawableLeft = compoundDrawables[0]
        val drawableTop = compoundDrawables[1]
        val drawableRight = compoundDrawables[2]
        val drawableBottom = compoundDrawables[3]
        when (position) {
            0 -> setCompoundDrawables(drawable, drawableTop, drawableRight, drawableBottom)
            1 -> setCompoundDrawables(drawableLeft, drawable, drawableRight, drawableBottom)
            2 -> setCompoundDrawables(drawableLeft, drawableTop, drawable, drawableBottom)
            3 -> setCompoundDrawables(drawableLeft, drawableTop, drawableRight, drawable)
        }
    }

}
