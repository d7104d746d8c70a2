/*
 * Shows a web page error and only names its layout, with no text or image changes at runtime.
 */
package com.raltevex.support.loading.callback

import com.raltevex.support.R
import com.raltevex.support.loading.Callback

class WebPagerErrorCallback : Callback() {
    override fun contentLayoutRes(): Int = R.layout.include_loading_callback_web_page_error
}
