/*
 * Shows a paged list in a RecyclerView with pull-to-refresh and load-more, and each control turns
 * the other off while a load runs. initData makes no request: it builds a result locally, with
 * code 1 and 30 identical strings. It then routes that result through the loading service. On the
 * success code the list is replaced or appended to. On any other code, a full-screen callback
 * appears when the list is empty, or a toast when rows are shown. The adapter's pageHelper is the
 * shared paging state: refresh resets it, initData advances it, and comparing currentPage with
 * startPage chooses between replacing and appending.
 */
package com.raltevex.support.ui.live

import androidx.recyclerview.widget.RecyclerView
import com.raltevex.network.entity.BaseResult
import com.raltevex.support.R
import com.raltevex.support.adapter.ChooseLivingSuggestionGoodsAdapter
import com.raltevex.support.application.MyApp
import com.raltevex.support.base.BaseActivity
import com.raltevex.support.ext.toast
import com.raltevex.support.holder.TitleBar
import com.raltevex.support.inject.ContentView
import com.raltevex.support.loading.callback.EmptyCallback
import com.raltevex.support.loading.callback.FailureCallback
import com.raltevex.support.loading.callback.LocalErrorCallback
import com.raltevex.support.loading.callback.NetworkErrorCallback
import com.raltevex.support.loading.callback.ServerErrorCallback
import com.raltevex.support.util.DimenUtils
import com.raltevex.support.widget.ItemDividerDecoration
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.chad.library.adapter.base.listener.OnLoadMoreListener

/**
 * @Description: 选择直播讲解商品
 */
@ContentView(R.layout.activity_common_recyclerview)
class ChooseLivingSuggestionGoodsActivity : BaseActivity() {

    /**
     * The one adapter used by refresh, load-more and initData. Its pageHelper tracks the paging
     * position, and its data list decides how empty states and errors are shown.
     */
    private val adapter = ChooseLivingSuggestionGoodsAdapter()

    override fun initView() {
        config {
            it.darkFont = true
        }
        TitleBar.getTitleBar(this, "店铺商品").setStatusColor()

        // Wraps the RecyclerView in the loading service and sets the empty-state image and
        // message. initData does nothing while loadingService is null.
        configLoading(findViewById<RecyclerView>(R.id.recyclerView)) {
            get(EmptyCallback::class.java).setEmptyViewData(R.mipmap.ic_non_data, "暂无收藏商品哦～")
        }

        // Spacing is given in dp and converted to pixels: 12dp above the first row, 2dp between
        // rows and 5dp below the last row.
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            ItemDividerDecoration.Builder()
                .setFirstRowMarginTop(DimenUtils.dip2px(this, 12f))
                .setVGap(DimenUtils.dip2px(this, 2f))
                .setLastRowMarginBottom(DimenUtils.dip2px(this, 5f))
                .build()
        )

        // pull to refresh restarts paging, load more pauses refreshing
        val quickAdapter: BaseQuickAdapter<String, BaseViewHolder> = adapter
        val srl = findViewById<SmartRefreshLayout>(R.id.srl)
        val pageHelper = adapter.pageHelper
        // Turns load-more off before resetting the page helper, so reaching the bottom cannot
        // start an append during the reload. initData turns it back on.
        srl?.setOnRefreshListener {
            // quickAdapter is typed as BaseQuickAdapter, so every load-more step is guarded by
            // this smart-cast check. The steps are skipped when the adapter does not implement
            // LoadMoreModule.
            if (quickAdapter is LoadMoreModule) {
                quickAdapter.loadMoreModule?.isEnableLoadMore = false
            }
            pageHelper?.refresh()
            initData()
        }
        if (quickAdapter is LoadMoreModule) {
            quickAdapter.loadMoreModule?.setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore() {
                    // Mirrors the refresh listener: pull-to-refresh is off while a page is
                    // appended, and initData turns it back on.
                    srl?.setEnableRefresh(false)
                    initData()
                }
            })
        }

        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }


    /**
     * Reloads the first page on every resume, including the first show after initView, so
     * returning to this screen refreshes the list.
     */
    override fun onResume() {
        super.onResume()
        adapter.pageHelper?.refresh()
        initData()
    }

    fun initData() {
        // Each load takes the page helper's next page, as a request built from it would.
        adapter.pageHelper?.nextPage
        // A locally built result stands in for a response: code 1 and a list of 30 copies of one
        // string.
        val result = BaseResult<MutableList<String>>().apply {
            code = 1
            data = mutableListOf<String>().apply {
                repeat(30) {
                    add("ddd")
                }
            }
        }
        (loadingService ?: return).apply {
            val srl = findViewById<SmartRefreshLayout>(R.id.srl)
            val quickAdapter: BaseQuickAdapter<String, BaseViewHolder> = adapter
            // Captured before any new data is applied, so the error branches judge by what was on
            // screen before this load.
            val empty = adapter.data.isEmpty()
            // Ends the refresh animation with the result's success flag. Both controls are then
            // turned back on whatever the outcome, and the error branches below turn load-more off
            // again.
            srl?.finishRefresh(result.isSuccess)
            srl?.setEnableRefresh(true)
            if (quickAdapter is LoadMoreModule) {
                quickAdapter.loadMoreModule?.isEnableLoadMore = true
            }
            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    showSuccess()
                    val data = result.data
                    val pageHelper = adapter.pageHelper
                    if (quickAdapter is LoadMoreModule && pageHelper != null) {
                        // A current page equal to the start page means a refresh or the first
                        // load, so the list is replaced and scrolled to the top. Any later page is
                        // appended.
                        if (pageHelper.currentPage == pageHelper.startPage) {
                            quickAdapter.setList(data)
                            quickAdapter.recyclerView?.scrollToPosition(0)
                        } else {
                            quickAdapter.addData(data ?: emptyList())
                            // A null or empty page means there are no more pages.
                            if (data.isNullOrEmpty()) {
                                quickAdapter.loadMoreModule?.loadMoreEnd()
                            } else if (data.size < pageHelper.pageSize) {
                                quickAdapter.loadMoreModule?.loadMoreEnd()
                            } else {
                                quickAdapter.loadMoreModule?.loadMoreComplete()
                            }
                        }
                    } else {
                        // Without load-more support or a pageHelper, every result replaces the
                        // whole list.
                        quickAdapter.setList(data)
                        quickAdapter.recyclerView?.scrollToPosition(0)
                    }
                    // Checked after the data is applied, so a successful but empty result shows
                    // EmptyCallback instead of a blank list.
                    adapter.data.ifEmpty {
                        showCallback(EmptyCallback::class.java)
                    }
                }
                BaseResult.FAILURE_CODE -> {
                    // With nothing on screen, the failure view shows result.msg. With rows
                    // present, a toast is used so the rows stay visible. The error branches below
                    // follow the same pattern.
                    if (empty) {
                        get(FailureCallback::class.java).setFailureViewData(result.msg)
                        showCallback(FailureCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                    // Completes the pending load-more and turns it off, so no further pages are
                    // requested until the next initData call turns it back on.
                    if (quickAdapter is LoadMoreModule) {
                        quickAdapter.loadMoreModule?.loadMoreComplete()
                        quickAdapter.loadMoreModule?.isEnableLoadMore = false
                    }
                }
                BaseResult.NETWORK_ERROR_CODE -> {
                    if (empty) {
                        get(NetworkErrorCallback::class.java).setNetworkErrorViewData(result.msg)
                        showCallback(NetworkErrorCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                    if (quickAdapter is LoadMoreModule) {
                        quickAdapter.loadMoreModule?.loadMoreComplete()
                        quickAdapter.loadMoreModule?.isEnableLoadMore = false
                    }
                }
                BaseResult.SERVER_ERROR_CODE -> {
                    if (empty) {
                        get(ServerErrorCallback::class.java).setServeErrorViewData(result.msg)
                        showCallback(ServerErrorCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                    if (quickAdapter is LoadMoreModule) {
                        quickAdapter.loadMoreModule?.loadMoreComplete()
                        quickAdapter.loadMoreModule?.isEnableLoadMore = false
                    }
                }
                BaseResult.LOCAL_ERROR_CODE -> {
                    if (empty) {
                        get(LocalErrorCallback::class.java).setLocalErrorViewData(result.msg)
                        showCallback(LocalErrorCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                    if (quickAdapter is LoadMoreModule) {
                        quickAdapter.loadMoreModule?.loadMoreComplete()
                        quickAdapter.loadMoreModule?.isEnableLoadMore = false
                    }
                }
                BaseResult.NEED_LOGIN_CODE -> {
                    // Opens login only when nothing is displayed. With rows present, load-more is
                    // completed and turned off.
                    if (empty) {
                        MyApp.startLoginActivity()
                    }
                    if (quickAdapter is LoadMoreModule) {
                        quickAdapter.loadMoreModule?.loadMoreComplete()
                        quickAdapter.loadMoreModule?.isEnableLoadMore = false
                    }
                }
                else -> {
                    // Any code not listed above is handled the same way as the failure code.
                    if (empty) {
                        get(FailureCallback::class.java).setFailureViewData(result.msg)
                        showCallback(FailureCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                    if (quickAdapter is LoadMoreModule) {
                        quickAdapter.loadMoreModule?.loadMoreComplete()
                        quickAdapter.loadMoreModule?.isEnableLoadMore = false
                    }
                }
            }
        }
    }
}
