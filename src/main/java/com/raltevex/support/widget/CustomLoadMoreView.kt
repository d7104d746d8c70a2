/*
 * Supplies the load-more footer for a BaseLoadMoreView adapter by inflating view_load_more and
 * returning its loading, complete, end and failed state views by id, so that layout must contain
 * all four ids.
 */
package com.raltevex.support.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.raltevex.support.R
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CustomLoadMoreView : BaseLoadMoreView() {
    override fun getRootView(parent: ViewGroup): View {
        // The view is inflated without attaching, so the adapter can add it to the parent itself.
        return LayoutInflater.from(parent.context)
            .inflate(R.layout.view_load_more, parent, false)
    }

    override fun getLoadingView(holder: BaseViewHolder): View {
        return holder.getView(R.id.load_more_loading_view)
    }

    override fun getLoadComplete(holder: BaseViewHolder): View {
        return holder.getView(R.id.load_more_load_complete_view)
    }

    override fun getLoadEndView(holder: BaseViewHolder): View {
        return holder.getView(R.id.load_more_load_end_view)
    }

    override fun getLoadFailView(holder: BaseViewHolder): View {
        return holder.getView(R.id.load_more_load_fail_view)
    }
}
