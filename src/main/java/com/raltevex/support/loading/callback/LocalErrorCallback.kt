/*
 * Shows a local data error such as a parsing failure, sharing the server-error layout and writing
 * its stored image and message into it on each show.
 */
package com.raltevex.support.loading.callback

import android.widget.ImageView
import android.widget.TextView

import com.raltevex.support.R
import com.raltevex.support.loading.Callback

/**
 * <功能详细描述> 本地数据错误，比如JSON解析错误
 */

class LocalErrorCallback : Callback() {
    override fun contentLayoutRes(): Int = R.layout.include_loading_callback_server_error_view

    private var drawableRes = R.mipmap.ic_non_data
    private var text = "网络数据解析失败~"

    fun setLocalErrorViewData(drawableRes: Int, text: String) {
        this.drawableRes = drawableRes
        this.text = text
    }
    /**
     * Only the text actually changes here; the image stays as it was.
     */
    fun setLocalErrorViewData(text: String) {
        this.drawableRes = drawableRes
        this.text = text
    }

    override fun onShowCallbackView() {
        super.onShowCallbackView()
        contentView?.findViewById<ImageView?>(com.al.open.R.id.image)?.setImageResource(drawableRes)
        contentView?.findViewById<TextView?>(com.al.open.R.id.text)?.text = text
    }
}
