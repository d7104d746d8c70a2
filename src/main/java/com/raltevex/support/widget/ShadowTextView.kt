/*
 * Reads shadow settings from XML attributes and paints a shadow behind a text view, either through
 * ShadowUtils or as a ShadowWrapper.ShadowDrawable background, depending on the shadow type.
 * Attribute parsing must finish before the shadow is applied, because both branches use the parsed
 * fields. onMeasure then adds the shadow to both sides of an exact height once, and keeps that
 * height for later passes.
 */
package com.raltevex.support.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat
import com.blankj.utilcode.util.ShadowUtils
import com.raltevex.support.R

@Suppress("unused")
class ShadowTextView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatTextView(context, attributeSet, defStyleAttr) {

    private var shadowCornerRadius: Float = 0f
    private var mShadowColor: Int = 0
    private var bgColor: Int = 0
    private var shadowSize: Float = 0f
    private var shadowType: Int = 0
    private var measured = false
    private var mMeasuredHeight: Int = 0

    init {

        if (attributeSet != null) {

            val array = context.obtainStyledAttributes(attributeSet, R.styleable.ShadowTextView)

            // Only attributes present in XML are visited, so fields for absent ones keep their
            // zero defaults; shadowType stays 0 unless it is set.
            for (i in 0 until array.indexCount) {
                val index = array.getIndex(i)
                if (index == 2) {
                    shadowCornerRadius = array.getDimension(index, 0f)
                } else if (index == 1) {
                    mShadowColor = array.getColor(index, 0)
                } else if (index == 0) {
                    bgColor = array.getColor(index, 0)
                } else if (index == 3) {
                    shadowSize = array.getDimension(index, 0f)
                } else if (index == 4) {
                    shadowType = array.getInt(index, shadowType)
                }
            }
            array.recycle()
        }

        // A zero color or a non-positive size skips the shadow entirely.
        if (mShadowColor != 0 && shadowSize > 0) {

            if (shadowType == 1) {

                val config = ShadowUtils.Config()

                config.setShadowSize(shadowSize.toInt())
                config.setShadowMaxSize(shadowSize.toInt())
                config.setShadowRadius(shadowCornerRadius)
                config.setShadowColor(mShadowColor)
                ShadowUtils.apply(this, config)

            } else {

                // Any type other than 1 goes to the drawable, which replaces the view's
                // background.
                val builder = ShadowWrapper.ShadowDrawable.Builder(mShadowColor, shadowSize.toInt(), shadowType)
                builder.setShadowCornerRadius(shadowCornerRadius)
                ViewCompat.setBackground(this, builder.build())
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightSpec: Int) {

        val mode = MeasureSpec.getMode(heightSpec)
        var heightMeasureSpec = heightSpec

        if (mode == MeasureSpec.AT_MOST) {

        } else if (mode == MeasureSpec.EXACTLY) {

            // 精确高度时首次测量加上上下两侧阴影的尺寸，之后固定为该高度
            if (measured) {

                val size = MeasureSpec.getSize(heightMeasureSpec)

                if (size != mMeasuredHeight) {
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMeasuredHeight, MeasureSpec.EXACTLY)
                }

            } else {

                // The flag is set only in EXACTLY mode, so the first exact pass fixes the cached
                // height for the rest of the view's life.
                measured = true
                // Example: shadowSize 8px with an exact spec of 100 gives 16 + 100 = 116. A later
                // exact pass that offers any size other than 116 is rewritten to 116.
                mMeasuredHeight = (shadowSize * 2).toInt()
                mMeasuredHeight += MeasureSpec.getSize(heightMeasureSpec)
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMeasuredHeight, MeasureSpec.EXACTLY)
            }

        } else if (mode == MeasureSpec.UNSPECIFIED) {

        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
