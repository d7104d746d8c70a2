/*
 * FrameLayout that holds the wrapped success view and swaps in one callback view at a time,
 * inflating each callback's layout once and caching it on the callback.
 */
package com.raltevex.support.loading

import android.content.Context
import android.view.View
import android.widget.FrameLayout

class LoadingLayout(context: Context) : FrameLayout(context) {
    /**
     * One params object, match_parent both ways, is shared by every child this layout adds.
     */
    private val fullLayoutParams by lazy {
        LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }
    var successView: View? = null
        private set

    fun setSuccessLayout(successView: View) {
        this.successView = successView
        addView(successView, fullLayoutParams)
    }

    fun showCallbackView(callback: Callback) {
        if (callback is SuccessCallback) {
            showSuccess()
        }

        var contentView = callback.contentView
        if (contentView == null) {
            val contentLayoutRes = callback.contentLayoutRes()
            contentView = inflate(context, contentLayoutRes, null)
            callback.contentView = contentView
        }

        callback.onShowCallbackView()

        // The callback's view is kept, the success view is only made INVISIBLE so it still takes
        // part in layout, and any other child is removed.
        val count = childCount
        var isShowContentView = false
        for (i in 0 until count) {
            val view = getChildAt(i)
            if (view == contentView) {
                isShowContentView = true
            } else if (view == successView) {
                successView?.visibility = View.INVISIBLE
            } else {
                removeView(view)
            }
        }

        // A callback view seen for the first time is appended on top of the hidden success view.
        if (!isShowContentView) {
            addView(contentView, fullLayoutParams)
        }
    }

    fun showSuccess() {
        val count = childCount
        for (i in 0 until count) {
            val view = getChildAt(i)
            if (view == successView) {
                successView?.visibility = View.VISIBLE
            } else {
                removeView(view)
            }
        }
    }
}
