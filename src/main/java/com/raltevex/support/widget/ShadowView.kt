/*
 * Applies the same XML-driven shadow to a plain view, with no text or measuring logic. Attributes
 * are read first, then one of two shadow paths is chosen.
 */
package com.raltevex.support.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.view.ViewCompat
import com.blankj.utilcode.util.ShadowUtils
import com.raltevex.support.R

@Suppress("unused")
class ShadowView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attributeSet, defStyleAttr) {

    private var shadowCornerRadius: Float = 0f
    private var shadowColor: Int = 0
    private var bgColor: Int = 0
    private var shadowSize: Float = 0f
    private var shadowType: Int = 0

    init {

        if (attributeSet != null) {

            val array = context.obtainStyledAttributes(attributeSet, R.styleable.ShadowView)

            // Indexes 0 to 4 set the background color, shadow color, corner radius, size and type;
            // absent attributes keep their zero defaults.
            for (i in 0 until array.indexCount) {
                val index = array.getIndex(i)
                if (index == 2) {
                    shadowCornerRadius = array.getDimension(index, 0f)
                } else if (index == 1) {
                    shadowColor = array.getColor(index, 0)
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

        if (shadowColor != 0 && shadowSize > 0) {

            // Any positive corner radius forces the ShadowUtils path even when shadowType is not
            // 1, so the drawable path is reached only with a radius of zero or below. Example:
            // type 0 with radius 4px uses ShadowUtils, while type 0 with radius 0 uses the
            // drawable.
            if (shadowType == 1 || shadowCornerRadius > 0) {

                val config = ShadowUtils.Config()

                config.setShadowSize(shadowSize.toInt())
                config.setShadowMaxSize(shadowSize.toInt())
                config.setShadowRadius(shadowCornerRadius)
                config.setShadowColor(shadowColor)
                ShadowUtils.apply(this, config)

            } else {

                val builder = ShadowWrapper.ShadowDrawable.Builder(shadowColor, shadowSize.toInt(), shadowType)
                builder.setShadowCornerRadius(shadowCornerRadius)
                ViewCompat.setBackground(this, builder.build())
            }
        }
    }
}
