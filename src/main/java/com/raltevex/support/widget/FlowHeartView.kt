/*
 * Declares a View subclass with the usual three constructor overloads and no behaviour of its own.
 */
package com.raltevex.support.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

class FlowHeartView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) :
    View(context, attributeSet, defStyle)
