/*
 * Builds request parameter maps: a HashMap whose put and remove return the map for chaining,
 * optionally seeded with paging keys.
 */
package com.raltevex.support.application

import com.raltevex.support.util.PageHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule

class HttpRequest : HashMap<String, Any?> {
    companion object {
        const val PAGE_KEY = "page"
        const val PAGE_SIZE_KEY = "page_size"
    }

    constructor() : super()

    constructor(adapter: BaseQuickAdapter<*, *>?, pageHelper: PageHelper<*>?) : this() {
        // Paging keys are added only for LoadMoreModule adapters; a null helper gives page=1 and
        // page_size=1.
        if (adapter is LoadMoreModule) {
            this[PAGE_KEY] = pageHelper?.nextPage ?: 1
            this[PAGE_SIZE_KEY] = pageHelper?.pageSize ?: 1
        }
    }

    // Returns this request so calls can be chained
    override fun put(key: String, value: Any?): HttpRequest {
        super.put(key, value)
        return this
    }

    override fun remove(key: String): HttpRequest {
        super.remove(key)
        return this
    }
}
