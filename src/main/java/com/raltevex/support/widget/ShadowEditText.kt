/*
 * Edit text that paints an outer shadow configured from XML and enlarges an exact height so the
 * shadow has room. The init block reads the attributes, then installs the shadow once, either
 * through ShadowUtils or by replacing the background with a ShadowWrapper drawable. onMeasure
 * stores the enlarged height in mMeasuredHeight on the first exact measure and reuses it on every
 * later exact pass.
 */
package com.raltevex.support.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.view.ViewCompat

import com.blankj.utilcode.util.ShadowUtils
import com.raltevex.support.R

/**
 * @suppress：带阴影效果的EditText
 */
class ShadowEditText @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : AppCompatEditText(context, attributeSet) {

    //有阴影的背景
    private var shadowCornerRadius = 0F
    private var mShadowColor = 0
    private var bgColor = 0
    private var shadowSize = 0F
    private var shadowType = 0
    /**
     * Set on the first EXACTLY height pass and never reset afterwards.
     */
    private var measured = false
    private var mMeasuredHeight = 0

    init {
        attributeSet?.let {
            val value =
                context.obtainStyledAttributes(attributeSet, R.styleable.ShadowEditText)
            for (i in 0 until value.indexCount) {
                val attr = value.getIndex(i)
                when (attr) {
                    R.styleable.ShadowEditText_shadowRadius -> {
                        shadowCornerRadius = value.getDimension(attr, 0F)
                    }

                    R.styleable.ShadowEditText_shadowColor -> {
                        mShadowColor =
                            value.getColor(attr, 0)
                    }
                    R.styleable.ShadowEditText_background_color -> {
                        bgColor = value.getColor(attr, 0)
                    }
                    R.styleable.ShadowEditText_shadowSize -> {
                        shadowSize = value.getDimension(attr, 0F)
                    }
                    R.styleable.ShadowEditText_shadowType -> {
                        shadowType =
                            value.getInt(attr, shadowType)
                    }
                }

            }
            value.recycle()
        }

        // No shadow is installed unless a non-zero color and a positive size were both given. The
        // size is truncated to whole pixels when passed on.
        if (mShadowColor != 0 && shadowSize > 0) {
            // 类型1使用模糊阴影，其余类型使用扩散阴影背景
            if (shadowType == 1) {
                ShadowUtils.apply(
                    this,
                    ShadowUtils.Config().setShadowSize(shadowSize.toInt())
                        .setShadowMaxSize(shadowSize.toInt())
                        .setShadowRadius(shadowCornerRadius)
                        .setShadowColor(mShadowColor)
                )
            } else {
                // shadowType is passed to the builder unchanged.
                val builder =
                    ShadowWrapper.ShadowDrawable.Builder(
                        mShadowColor,
                        shadowSize.toInt(), shadowType
                    )
                builder.setShadowCornerRadius(shadowCornerRadius)
                // Replaces any background the superclass constructor applied from
                // android:background.
                ViewCompat.setBackground(this, builder.build())
            }


        }
    }

    /**
     * Only an exact height is changed; AT_MOST and UNSPECIFIED height specs and the width spec
     * pass through untouched.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightMeasureSpec = heightMeasureSpec
        val mode = View.MeasureSpec.getMode(heightMeasureSpec)
        when (mode) {
            View.MeasureSpec.UNSPECIFIED -> {
            }
            View.MeasureSpec.AT_MOST -> {
            }
            View.MeasureSpec.EXACTLY -> {
                //精确值模式，当我们将控件的layout_width或layout_height指定为具体数值时；或者为FILL_PARENT(match_parent)时，都是控件大小已经确定的情况，都是精确尺寸。
                if (measured) {
                    // Later exact passes are forced back to the cached height, even if the parent
                    // asks for a different one, so the shadow room is added only once.
                    if (View.MeasureSpec.getSize(heightMeasureSpec) != mMeasuredHeight) {
                        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                            mMeasuredHeight,
                            View.MeasureSpec.EXACTLY
                        )
                    }
                } else {
                    measured = true
                    // Adds room for the shadow above and below: a 48 px request with shadowSize 8
                    // becomes 64. With no shadow size it stays at 48.
                    mMeasuredHeight = (shadowSize * 2).toInt()
                    mMeasuredHeight += View.MeasureSpec.getSize(heightMeasureSpec)
                    heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                        mMeasuredHeight,
                        View.MeasureSpec.EXACTLY
                    )

                }
            }
        }

        //重新计算控件的宽高
        //根据重新测量的内容设置控件大小
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

    }
}
