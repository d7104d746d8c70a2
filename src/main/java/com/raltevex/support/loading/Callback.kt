/*
 * Base for a state view: subclasses override the layout resource (0 by default) and the hook run
 * on show.
 */
package com.raltevex.support.loading

import android.view.View

abstract class Callback {
    //缓存已加载的回调布局, 避免重复加载
    var contentView: View? = null

    open fun contentLayoutRes(): Int {
        return 0
    }

    open fun onShowCallbackView() {

    }
}
