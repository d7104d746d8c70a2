/*
 * Shows the user's browsing history as a paged list of goods, with pull-to-refresh, load-more and
 * a "delete all" action behind a confirmation dialog. initView wires the title bar, loading
 * states, divider, refresh and load-more listeners, then attaches the shared adapter. Each fetch
 * goes through initData, which hands the adapter and its page helper to the presenter inside an
 * HttpRequest. The answer comes back in onGetFootprintListData, which branches on the result code
 * to fill the list or show an error state. Refresh and load-more lock each other out until that
 * callback re-enables both.
 */
package com.raltevex.support.ui.mine

import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.raltevex.network.entity.BaseResult
import com.raltevex.support.R
import com.raltevex.support.adapter.CollectionAdapter
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.application.MyApp
import com.raltevex.support.base.MvpActivity
import com.raltevex.support.contract.MineContract
import com.raltevex.support.dialog.MessageDialog
import com.raltevex.support.entity.BaseGoodsEntity
import com.raltevex.support.entity.PageWrapperEntity
import com.raltevex.support.ext.singleClick
import com.raltevex.support.ext.toast
import com.raltevex.support.holder.TitleBar
import com.raltevex.support.inject.ContentView
import com.raltevex.support.loading.callback.EmptyCallback
import com.raltevex.support.loading.callback.FailureCallback
import com.raltevex.support.loading.callback.LocalErrorCallback
import com.raltevex.support.loading.callback.NetworkErrorCallback
import com.raltevex.support.loading.callback.ServerErrorCallback
import com.raltevex.support.presenter.mine.FootprintPresenter
import com.raltevex.support.util.DimenUtils
import com.raltevex.support.widget.ItemDividerDecoration
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * @apiNote     浏览记录
 */
@ContentView(R.layout.activity_common_recyclerview)
class FootprintActivity : MvpActivity<MineContract.IFootprintPresenter>(), MineContract.IFootprintView {
    /**
     * One lazily created adapter, starting with an empty mutable set, is shared by view setup,
     * every request and both result callbacks, so its data and page helper are the list's single
     * source of state.
     */
    private val adapter: CollectionAdapter by lazy {
        CollectionAdapter(mutableSetOf())
    }

    override fun createPresenter(): MineContract.IFootprintPresenter {
        return FootprintPresenter(this)
    }

    /**
     * Sets up all views; the adapter is attached last, after the refresh and load-more listeners
     * are in place.
     */
    override fun initView() {
        config {
            it.darkFont = true
        }
        TitleBar.getTitleBar(this, "浏览记录")
            .setRightImage(R.mipmap.ic_common_blue_delete)
            .setStatusColor()
        findViewById<FrameLayout>(R.id.leftImage).singleClick {
            finishWithAnimation()
        }
        findViewById<FrameLayout>(R.id.rightImage).singleClick {
            // The delete confirmation only appears when the list has items, so tapping delete on
            // an empty list does nothing.
            if (adapter.data.size != 0) {
                MessageDialog(this)
                    .setTitle("温馨提示")
                    .setMessage("您确定删除浏览记录？")
                    .setCancelButton("取消")
                    .setConfirmButton("确定") {
                        // The progress dialog opened here is closed in onRemoveGoodsFromFootprint,
                        // whatever the outcome.
                        showProgressDialog("请稍候")
                        mPresenter?.removeGoodsFromFootprint()
                    }
                    .show()
            }
        }
        // Wraps the RecyclerView in the loading service, which the result callbacks later switch
        // between success, empty and error views; the empty view gets its own image and text.
        configLoading(findViewById<RecyclerView>(R.id.recyclerView)) {
            get(EmptyCallback::class.java).setEmptyViewData(R.mipmap.ic_non_data, "暂无浏览记录哦～")
        }
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            ItemDividerDecoration.Builder()
                .setFirstRowMarginTop(DimenUtils.dip2px(this, 12f))
                .setVGap(DimenUtils.dip2px(this, 2f))
                .setLastRowMarginBottom(DimenUtils.dip2px(this, 5f))
                .build()
        )
        // Viewing the adapter as the library's BaseQuickAdapter lets the code test for
        // LoadMoreModule, and every load-more call below is guarded by that test.
        val quickAdapter: BaseQuickAdapter<*, *> = adapter
        val srl = findViewById<SmartRefreshLayout>(R.id.srl)
        val pageHelper = adapter.pageHelper
        // Pull to refresh restarts paging; load more blocks refreshing until the result arrives
        srl?.setOnRefreshListener {
            if (quickAdapter is LoadMoreModule) {
                // Load-more stays off while a refresh is running, so a page append cannot
                // interleave with the first-page reload.
                quickAdapter.loadMoreModule?.isEnableLoadMore = false
            }
            pageHelper?.refresh()
            initData()
        }
        if (quickAdapter is LoadMoreModule) {
            quickAdapter.loadMoreModule?.setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore() {
                    // Refresh is disabled while a further page loads; onGetFootprintListData turns
                    // it back on when the result arrives.
                    srl?.setEnableRefresh(false)
                    initData()
                }
            })
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    /**
     * Shared by the refresh and load-more listeners, so every fetch carries the adapter's current
     * paging state.
     */
    override fun initData() {
        super.initData()
        mPresenter?.getFootprintListData(HttpRequest(adapter, adapter.pageHelper))
    }

    override fun onGetFootprintListData(result: BaseResult<PageWrapperEntity<List<BaseGoodsEntity>>>) {
        // Without a loading service the callback returns before touching the refresh layout or the
        // list.
        val loadingService = loadingService ?: return
        val srl = findViewById<SmartRefreshLayout>(R.id.srl)
        val quickAdapter: BaseQuickAdapter<BaseGoodsEntity, BaseViewHolder> = adapter
        // Captured before the list changes, so the error branches show a full-page error only when
        // nothing was on screen, and otherwise just a toast over the existing items.
        val empty = adapter.data.isEmpty()
        // Ends the refresh animation with the success flag, then re-enables refresh and load-more
        // on every result code, undoing the locks set in the listeners.
        srl?.finishRefresh(result.isSuccess)
        srl?.setEnableRefresh(true)
        if (quickAdapter is LoadMoreModule) {
            quickAdapter.loadMoreModule?.isEnableLoadMore = true
        }
        when (result.code) {
            BaseResult.SUCCESS_CODE -> {
                loadingService.showSuccess()
                val list = result.data?.data
                val pageHelper = adapter.pageHelper
                if (quickAdapter is LoadMoreModule && pageHelper != null) {
                    // The first page replaces the list and scrolls to the top, and later pages are
                    // appended. For example, with pageSize 10, a page of 10 items calls
                    // loadMoreComplete so another page can load, while a page of 7 items or an
                    // empty page calls loadMoreEnd.
                    if (pageHelper.currentPage == pageHelper.startPage) {
                        quickAdapter.setList(list)
                        quickAdapter.recyclerView?.scrollToPosition(0)
                    } else {
                        quickAdapter.addData(list ?: emptyList())
                        if (list.isNullOrEmpty()) {
                            quickAdapter.loadMoreModule?.loadMoreEnd()
                        } else if (list.size < pageHelper.pageSize) {
                            quickAdapter.loadMoreModule?.loadMoreEnd()
                        } else {
                            quickAdapter.loadMoreModule?.loadMoreComplete()
                        }
                    }
                } else {
                    // Without a load-more module or a page helper, every successful result
                    // replaces the whole list.
                    quickAdapter.setList(list)
                    quickAdapter.recyclerView?.scrollToPosition(0)
                }
                // Checked after the list is updated, so a successful but empty result shows the
                // empty view instead of a blank list.
                if (adapter.data.isEmpty()) {
                    loadingService.showCallback(EmptyCallback::class.java)
                }
            }
            // The failure, network, server and local error branches follow one pattern: an error
            // view with the message if the list was empty, otherwise a toast. In each case
            // load-more is completed and then disabled, so it stays off until the next result
            // re-enables it.
            BaseResult.FAILURE_CODE -> {
                if (empty) {
                    loadingService.get(FailureCallback::class.java).setFailureViewData(
                        result.msg
                    )
                    loadingService.showCallback(FailureCallback::class.java)
                } else {
                    loadingService.toast(result.msg)
                }
                if (quickAdapter is LoadMoreModule) {
                    quickAdapter.loadMoreModule?.loadMoreComplete()
                    quickAdapter.loadMoreModule?.isEnableLoadMore = false
                }
            }
            BaseResult.NETWORK_ERROR_CODE -> {
                if (empty) {
                    loadingService.get(NetworkErrorCallback::class.java).setNetworkErrorViewData(
                        result.msg
                    )
                    loadingService.showCallback(NetworkErrorCallback::class.java)
                } else {
                    loadingService.toast(result.msg)
                }
                if (quickAdapter is LoadMoreModule) {
                    quickAdapter.loadMoreModule?.loadMoreComplete()
                    quickAdapter.loadMoreModule?.isEnableLoadMore = false
                }
            }
            BaseResult.SERVER_ERROR_CODE -> {
                if (empty) {
                    loadingService.get(ServerErrorCallback::class.java).setServeErrorViewData(
                        result.msg
                    )
                    loadingService.showCallback(ServerErrorCallback::class.java)
                } else {
                    loadingService.toast(result.msg)
                }
                if (quickAdapter is LoadMoreModule) {
                    quickAdapter.loadMoreModule?.loadMoreComplete()
                    quickAdapter.loadMoreModule?.isEnableLoadMore = false
                }
            }
            BaseResult.LOCAL_ERROR_CODE -> {
                if (empty) {
                    loadingService.get(LocalErrorCallback::class.java).setLocalErrorViewData(
                        result.msg
                    )
                    loadingService.showCallback(LocalErrorCallback::class.java)
                } else {
                    loadingService.toast(result.msg)
                }
                if (quickAdapter is LoadMoreModule) {
                    quickAdapter.loadMoreModule?.loadMoreComplete()
                    quickAdapter.loadMoreModule?.isEnableLoadMore = false
                }
            }
            // The login screen opens only when the list was empty; if items are already shown, the
            // only effect is that load-more is stopped.
            BaseResult.NEED_LOGIN_CODE -> {
                if (empty) {
                    MyApp.startLoginActivity()
                }
                if (quickAdapter is LoadMoreModule) {
                    quickAdapter.loadMoreModule?.loadMoreComplete()
                    quickAdapter.loadMoreModule?.isEnableLoadMore = false
                }
            }
            else -> {
                if (empty) {
                    loadingService.get(FailureCallback::class.java).setFailureViewData(
                        result.msg
                    )
                    loadingService.showCallback(FailureCallback::class.java)
                } else {
                    loadingService.toast(result.msg)
                }
                if (quickAdapter is LoadMoreModule) {
                    quickAdapter.loadMoreModule?.loadMoreComplete()
                    quickAdapter.loadMoreModule?.isEnableLoadMore = false
                }
            }
        }
    }

    /**
     * Always hides the progress dialog and toasts the server message. Only on success does it
     * clear the list and switch to the empty view.
     */
    override fun onRemoveGoodsFromFootprint(result: BaseResult<Any>) {
        hideProgressDialog()
        toast(result.msg)
        if (result.isSuccess) {
            adapter.setList(null)
            loadingService ?: return
            loadingService!!.showCallback(EmptyCallback::class.java)
        }
    }
}
