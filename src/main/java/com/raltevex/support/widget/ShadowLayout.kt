/*
 * Relative layout that draws an outer shadow configured from XML. The init block reads the corner
 * radius, color, size and type. When a non-zero color and a positive size are present, it installs
 * the shadow once, either through ShadowUtils or as a ShadowWrapper drawable set as the
 * background. Unlike ShadowEditText, it leaves its measured size unchanged.
 */
package com.raltevex.support.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

import androidx.core.view.ViewCompat

import com.blankj.utilcode.util.ShadowUtils
import com.raltevex.support.R

/**
 * @suppress：带阴影效果的ViewGroup
 */
class ShadowLayout @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attributeSet, defStyleAttr) {

    //有阴影的背景
    private var shadowCornerRadius = 0f
    private var shadowColor = 0
    private var bgColor = 0
    private var shadowSize = 0f
    private var shadowType = 0

    init {
        attributeSet?.let {
            val value =
                context.obtainStyledAttributes(attributeSet, R.styleable.ShadowLayout)
            // Only attributes present in the XML are visited; absent ones keep 0, which for color
            // or size disables the shadow.
            for (i in 0 until value.indexCount) {
                val attr = value.getIndex(i)
                when (attr) {
                    R.styleable.ShadowLayout_shadowRadius -> {
                        shadowCornerRadius = value.getDimension(attr, 0f)
                    }

                    R.styleable.ShadowLayout_shadowColor -> {
                        shadowColor =
                            value.getColor(attr, 0)
                    }
                    R.styleable.ShadowLayout_background_color -> {
                        bgColor = value.getColor(attr, 0)
                    }
                    R.styleable.ShadowLayout_shadowSize -> {
                        shadowSize = value.getDimension(attr, 0F)
                    }
                    R.styleable.ShadowLayout_shadowType -> {
                        // The current value, 0, is the fallback, so an unset type takes the
                        // ShadowWrapper path.
                        shadowType =
                            value.getInt(attr, shadowType)
                    }
                }

            }
            value.recycle()
        }

        if (shadowColor != 0 && shadowSize > 0) {
            // 类型1使用模糊阴影，其余类型使用扩散阴影背景
            if (shadowType == 1) {
                ShadowUtils.apply(
                    this,
                    ShadowUtils.Config().setShadowSize(shadowSize.toInt())
                        .setShadowMaxSize(shadowSize.toInt())
                        .setShadowRadius(shadowCornerRadius)
                        .setShadowColor(shadowColor)
                )
            } else {
                val builder =
                    ShadowWrapper.ShadowDrawable.Builder(
                        shadowColor,
                        shadowSize.toInt(), shadowType
                    )
                builder.setShadowCornerRadius(shadowCornerRadius)
                // Replaces whatever background the superclass constructor applied from
                // android:background.
                ViewCompat.setBackground(this, builder.build())
            }


        }
    }

}
