/*
 * Centers a radio button's text together with its first compound drawable. setCompoundDrawables
 * picks a gravity from which sides hold drawables. onDraw then shifts the canvas so that the
 * drawable, the padding and the text form one block centered along that drawable's axis.
 */
package com.raltevex.support.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatRadioButton

//单个图标居中的RandioButton
@SuppressLint("AppCompatCustomView")
open class SingleImageCenterRadioButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatRadioButton(context, attrs) {

    override fun setCompoundDrawables(
        left: Drawable?, top: Drawable?,
        right: Drawable?, bottom: Drawable?
    ) {
        super.setCompoundDrawables(left, top, right, bottom)

        // Slots run left, top, right, bottom, and each non-null slot overwrites gravity, so the
        // last one wins. Example: left and top both set gives CENTER_HORIZONTAL.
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

            // Sizes come from the drawable's bounds. Example: width 200, text 60, padding 8 and
            // drawable 32 give a length of 100 and a shift of 50.
            if (targetDrawable == compoundDrawables[0]) {

                val length = (paint.measureText(text.toString())
                        + compoundDrawablePadding + targetDrawable.bounds.width())
                canvas?.translate(((width - length) / 2).toFloat(), 0f)

            } else if (targetDrawable == compoundDrawables[1]) {

                val text = text.toString()
                val bounds = Rect()
                // Height comes from the tight glyph bounds of the text, not from the line height.
                paint.getTextBounds(text, 0, text.length, bounds)

                val height =
                    (targetDrawable.bounds.height() + compoundDrawablePadding + bounds.height()).toFloat()
                canvas?.translate(0f, ((getHeight() - height) / 2))

            } else if (targetDrawable == compoundDrawables[2]) {

                val length = (paint.measureText(text.toString())
                        + compoundDrawablePadding + targetDrawable.bounds.width())

                // Right padding takes the leftover width, so the block sits at the left and half
                // the leftover shift centers it. Width 200 and length 100 give padding 100 and a
                // shift of 50.
                setPadding(paddingLeft, paddingTop, (width - length).toInt(), paddingBottom)
                canvas?.translate(((getWidth() - length) / 2).toFloat(), 0f)

            } else {

                val height = (targetDrawable.bounds.height() + compoundDrawablePadding + lineHeight).toFloat()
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
