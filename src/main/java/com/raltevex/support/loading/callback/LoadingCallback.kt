/*
 * Shows progress and only supplies its loading layout, with no view updates on show.
 */
package com.raltevex.support.loading.callback

import com.raltevex.support.R
import com.raltevex.support.loading.Callback

class LoadingCallback : Callback() {
    override fun contentLayoutRes(): Int = R.layout.include_loading_callback_loading_view
}
