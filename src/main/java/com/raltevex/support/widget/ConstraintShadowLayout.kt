/*
 * A ConstraintLayout that reads its shadow settings from XML attributes once, at construction. It
 * applies a shadow only when the shadow color is nonzero and the size is positive. Type 1, the
 * default, hands the settings to ShadowUtils. Any other type builds a ShadowWrapper.ShadowDrawable
 * from the color, size, type and corner radius and sets it as the background.
 */
package com.raltevex.support.widget

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import com.blankj.utilcode.util.ShadowUtils
import com.raltevex.support.R

class ConstraintShadowLayout @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attributeSet, defStyleAttr) {

    /**
     * 阴影的类型
     */
    private var shadowType: Int = 1

    /**
     * 阴影的圆角
     */
    private var shadowCornerRadius: Float = 0f

    /**
     * 阴影的颜色
     */
    private var shadowColor: Int = 0

    /**
     * 背景的颜色
     */
    private var bgColor: Int = 0

    /**
     * 阴影的尺寸
     */
    private var shadowSize: Float = 0f

    init {
        // Without attributes every field keeps its default, so the size check below fails and no
        // shadow is applied.
        attributeSet?.let {
            val typedArray = context.obtainStyledAttributes(
                attributeSet, R.styleable.ConstraintShadowLayout
            )
            // 0: bgColor, 1: shadowColor, 2: cornerRadius, 3: shadowSize, 4: shadowType
            for (i in 0 until typedArray.indexCount) {
                // getIndex yields the styleable index of each attribute actually set, so unset
                // attributes are skipped and keep their defaults.
                val index = typedArray.getIndex(i)
                if (index == 2) {
                    shadowCornerRadius = typedArray.getDimension(index, 0f)
                } else if (index == 1) {
                    shadowColor = typedArray.getColor(index, 0)
                } else if (index == 0) {
                    bgColor = typedArray.getColor(index, 0)
                } else if (index == 3) {
                    shadowSize = typedArray.getDimension(index, 0f)
                } else if (index == 4) {
                    shadowType = typedArray.getInt(index, shadowType)
                }
            }
            typedArray.recycle()
        }


        if (shadowColor != 0 && shadowSize > 0) {
            if (shadowType == 1) {
                val config = ShadowUtils.Config()
                // The size is truncated to whole pixels, so 4.7 becomes 4, and it serves as both
                // the size and the maximum size.
                config.setShadowSize(shadowSize.toInt())
                config.setShadowMaxSize(shadowSize.toInt())
                config.setShadowRadius(shadowCornerRadius)
                config.setShadowColor(shadowColor)
                ShadowUtils.apply(this, config)
            } else {
                val shadowDrawableBuilder: ShadowWrapper.ShadowDrawable.Builder = ShadowWrapper.ShadowDrawable.Builder(
                    shadowColor, shadowSize.toInt(), shadowType
                )
                shadowDrawableBuilder.setShadowCornerRadius(shadowCornerRadius)
                ViewCompat.setBackground(this, shadowDrawableBuilder.build())
            }
        }
    }
}
