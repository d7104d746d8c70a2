/*
 * Measures a RecyclerView tall enough to show all of its items, instead of limiting it to the
 * height the parent offers.
 */
package com.raltevex.support.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class WrapHeightRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RecyclerView(context, attrs, defStyleAttr) {

    // 以AT_MOST的最大尺寸测量，使高度包裹全部内容
    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(widthSpec, View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.AT_MOST))
    }

    companion object {

        /**
         * Shifting right by two keeps the value within the 30 bits that MeasureSpec gives to size.
         */
        const val SIZE = Int.MAX_VALUE shr 2
    }
}
