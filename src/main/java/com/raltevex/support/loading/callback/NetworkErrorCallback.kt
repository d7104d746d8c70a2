/*
 * Shows the network-unavailable state with the server-error layout, filling its image and text
 * views from stored values whenever it is displayed.
 */
package com.raltevex.support.loading.callback

import android.widget.ImageView
import android.widget.TextView

import com.raltevex.support.R
import com.raltevex.support.loading.Callback

/**
 * 页面网络异常
 */
class NetworkErrorCallback : Callback() {
    override fun contentLayoutRes(): Int = R.layout.include_loading_callback_server_error_view

    private var drawableRes = R.mipmap.ic_non_data
    private var text = "网络异常,请检查网络设置"

    fun setNetworkErrorViewData(drawableRes: Int, text: String) {
        this.drawableRes = drawableRes
        this.text = text
    }
    /**
     * Text-only variant; the previously set or default image is kept.
     */
    fun setNetworkErrorViewData(text: String) {
        this.text = text
    }

    override fun onShowCallbackView() {
        super.onShowCallbackView()
        // The null-safe lookups skip a view that cannot be found.
        contentView?.findViewById<ImageView?>(com.al.open.R.id.image)?.setImageResource(drawableRes)
        contentView?.findViewById<TextView?>(com.al.open.R.id.text)?.text = text
    }
}
