/*
 * Shows the load-failure state with the same layout as the empty state but its own failure
 * message, writing image and text into the view whenever it is shown.
 */
package com.raltevex.support.loading.callback

import android.widget.ImageView
import android.widget.TextView

import com.raltevex.support.R
import com.raltevex.support.loading.Callback

/**
 * <功能详细描述> 数据加载失败
 */

class FailureCallback : Callback() {

    override fun contentLayoutRes(): Int = R.layout.include_loading_callback_empty_view

    private var drawableRes = R.mipmap.ic_non_data
    private var text = "网络请求失败"

    fun setFailureViewData(drawableRes: Int, text: String) {
        this.drawableRes = drawableRes
        this.text = text
    }
    /**
     * Updates just the text and leaves the image unchanged.
     */
    fun setFailureViewData(text: String) {
        this.text = text
    }

    override fun onShowCallbackView() {
        super.onShowCallbackView()
        contentView?.findViewById<ImageView?>(com.al.open.R.id.image)?.setImageResource(drawableRes)
        contentView?.findViewById<TextView?>(com.al.open.R.id.text)?.text = text
    }

}
