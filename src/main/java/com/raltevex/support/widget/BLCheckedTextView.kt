/*
 * A checked text view that passes its XML attributes to BackgroundFactory on construction, so
 * background attributes declared in the layout are applied to it.
 */
package com.raltevex.support.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckedTextView
import com.noober.background.BackgroundFactory

class BLCheckedTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatCheckedTextView(context, attrs, defStyleAttr) {
    init {
        BackgroundFactory.setViewBackground(context, attrs, this)
    }
}
