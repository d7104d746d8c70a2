/*
 * Shows the server-failure state; its stored image and message are written into the server-error
 * layout each time it is shown.
 */
package com.raltevex.support.loading.callback

import android.widget.ImageView
import android.widget.TextView

import com.raltevex.support.R
import com.raltevex.support.loading.Callback

/**
 * <功能详细描述> 服务器错误
 */

class ServerErrorCallback : Callback() {
    override fun contentLayoutRes(): Int = R.layout.include_loading_callback_server_error_view

    private var drawableRes = R.mipmap.ic_non_data
    private var text = "服务器开小差啦~"

    /**
     * Both values take effect on the next show, not on a view that is already visible.
     */
    fun setServeErrorViewData(drawableRes: Int, text: String) {
        this.drawableRes = drawableRes
        this.text = text
    }
    /**
     * Keeps the current image.
     */
    fun setServeErrorViewData(text: String) {
        this.text = text
    }

    override fun onShowCallbackView() {
        super.onShowCallbackView()
        contentView?.findViewById<ImageView?>(com.al.open.R.id.image)?.setImageResource(drawableRes)
        contentView?.findViewById<TextView?>(com.al.open.R.id.text)?.text = text
    }
}
