/*
 * Centers a text view's text together with its first compound drawable, sized by the drawable's
 * intrinsic dimensions. setCompoundDrawables sets gravity from the occupied sides. onDraw then
 * finds the first drawable in left, top, right, bottom order and translates the canvas to center
 * the combined block.
 */
package com.raltevex.support.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

//单个图标居中的TextView
@SuppressLint("AppCompatCustomView")
class SingleImageCenterTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatTextView(context, attrs, defStyleAttr) {

    override fun setCompoundDrawables(
        left: Drawable?, top: Drawable?,
        right: Drawable?, bottom: Drawable?
    ) {
        super.setCompoundDrawables(left, top, right, bottom)

        // Gravity is replaced, not combined, so the last non-null slot in left, top, right, bottom
        // order decides it.
        for (index in compoundDrawables.indices) {

            if (index != 0 && index != 2) {

                if (compoundDrawables[index] != null)
                    gravity = Gravity.CENTER_HORIZONTAL

            } else {

                if (compoundDrawables[index] != null)
                    gravity = Gravity.CENTER_VERTICAL
            }
        }
    }

    override fun onDraw(canvas: Canvas) {

        val targetDrawable = getTargetDrawable()

        if (targetDrawable != null) {

            // Slots are matched in order, so a drawable object placed in two slots is handled as
            // the earlier one.
            if (targetDrawable == compoundDrawables[0]) {

                val length = (paint.measureText(text.toString())
                        + compoundDrawablePadding + targetDrawable.intrinsicWidth)
                canvas?.translate(((width - length) / 2).toFloat(), 0f)

            } else if (targetDrawable == compoundDrawables[1]) {

                val text = text.toString()
                val bounds = Rect()
                paint.getTextBounds(text, 0, text.length, bounds)

                val height = (targetDrawable.intrinsicHeight + compoundDrawablePadding + bounds.height()).toFloat()
                canvas?.translate(0f, ((getHeight() - height) / 2))

            } else if (targetDrawable == compoundDrawables[2]) {

                val length = (paint.measureText(text.toString())
                        + compoundDrawablePadding + targetDrawable.intrinsicWidth)
                // Right padding is the width left over after both the block and the left padding.
                // Example: width 200, paddingLeft 10 and length 100 give right padding 90 and a
                // shift of 50.
                setPadding(paddingLeft, paddingTop, (width - length - paddingLeft).toInt(), paddingBottom)
                canvas?.translate(((getWidth() - length) / 2).toFloat(), 0f)

            } else {

                // The vertical block height uses lineHeight here, while the top case uses the
                // tight glyph bounds.
                val height = (targetDrawable.intrinsicHeight + compoundDrawablePadding + lineHeight).toFloat()
                setPadding(paddingLeft, paddingTop, paddingRight, (this.height - height).toInt())
                canvas?.translate(0f, ((this.height - height) / 2))
            }
        }

        super.onDraw(canvas)
    }

    private fun getTargetDrawable(): Drawable? {

        for (drawable in compoundDrawables)
            if (drawable != null)
                return drawable

        return null
    }
}
