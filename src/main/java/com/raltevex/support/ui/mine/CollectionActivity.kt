/*
 * Shows the user's collected goods in a paged, pull-to-refresh list and lets them pick goods to
 * remove from it. The activity wires clicks and scroll events to a presenter: initData asks for
 * the page tracked by the adapter's pageHelper, and onGetCollectedGoodsList either replaces or
 * appends items, then resets the refresh and load-more controls or shows an empty or error view.
 * In delete mode the adapter fills deleteGoodsIdSet, the done text joins those ids into one
 * comma-separated string for the presenter, and onRemoveGoodsFromCollectionList drops the removed
 * goods from the local list. A flag in SavedData marks the list as stale so that onResume reloads
 * it.
 */
package com.raltevex.support.ui.mine

import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.raltevex.network.entity.BaseResult
import com.raltevex.support.R
import com.raltevex.support.adapter.CollectionAdapter
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.application.MyApp
import com.raltevex.support.base.MvpActivity
import com.raltevex.support.contract.MineContract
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
import com.raltevex.support.presenter.mine.CollectionPresenter
import com.raltevex.support.util.DimenUtils
import com.raltevex.support.util.SavedData
import com.raltevex.support.widget.ItemDividerDecoration
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

@ContentView(R.layout.activity_common_recyclerview)
class CollectionActivity : MvpActivity<MineContract.ICollectionPresenter>(), MineContract.ICollectionView {

    /**
     * Built lazily on first access, which happens only after construction, so it receives the same
     * set instance held in deleteGoodsIdSet; assigning a new set to that var later would leave the
     * adapter filling the old one.
     */
    private val adapter: CollectionAdapter by lazy { CollectionAdapter(deleteGoodsIdSet) }

    private var titleBar: TitleBar? = null

    /**
     * Ids of goods picked for deletion, shared with the adapter; LinkedHashSet drops duplicate
     * picks and keeps pick order, which is the order the ids take in the request string.
     */
    private var deleteGoodsIdSet: MutableSet<String> = LinkedHashSet()

    override fun createPresenter(): MineContract.ICollectionPresenter {
        return CollectionPresenter(this)
    }

    override fun initView() {
        config {
            it.darkFont = true
        }

        titleBar = TitleBar.getTitleBar(this, "我的收藏")
            .setRightImage(R.mipmap.ic_common_blue_delete)
            .setStatusColor()

        findViewById<FrameLayout>(R.id.leftImage).singleClick {
            finishWithAnimation()
        }

        // Enters delete mode by showing each item's choice button and switching the right side of
        // the title bar from the icon to text.
        findViewById<FrameLayout>(R.id.rightImage).singleClick {
            adapter.setShowDeleteChoiceButton(true)
            titleBar?.setRightText("完成")
        }

        // Leaves delete mode; with nothing picked the choice buttons are simply hidden, otherwise
        // they stay visible until a successful removal result hides them.
        findViewById<TextView>(R.id.rightText).singleClick {
            titleBar?.setRightImage(R.mipmap.ic_common_blue_delete)
            if (deleteGoodsIdSet.isEmpty()) {
                adapter.setShowDeleteChoiceButton(false)
            } else {
                val builder = StringBuilder()
                deleteGoodsIdSet.forEach {
                    builder.append("$it,")
                }
                // Drops the trailing comma, e.g. ids "a" and "b" build "a,b," and become "a,b";
                // the empty-set branch above keeps this from running on an empty builder, where
                // lastIndex would be -1.
                builder.deleteCharAt(builder.lastIndex)
                showProgressDialog("请稍候")
                mPresenter?.removeGoodsFromCollectionList(builder.toString())
            }
        }

        // Registers the image and text shown by the empty view, which both response handlers
        // switch to when the list ends up with no items.
        findViewById<RecyclerView>(R.id.recyclerView).configLoading {
            get(EmptyCallback::class.java)
                .setEmptyViewData(R.mipmap.ic_non_data, "暂无收藏商品哦～")
        }
        // Spacing is given in dp and converted to pixels for this screen: 12 above the first row,
        // 2 between rows and 5 below the last row.
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            ItemDividerDecoration.Builder()
                .setFirstRowMarginTop(DimenUtils.dip2px(this, 12f))
                .setVGap(DimenUtils.dip2px(this, 2f))
                .setLastRowMarginBottom(DimenUtils.dip2px(this, 5f))
                .build()
        )

        // Pull to refresh restarts paging, loading more requests the next page
        val quickAdapter: BaseQuickAdapter<BaseGoodsEntity, BaseViewHolder> = adapter
        val srl = findViewById<SmartRefreshLayout>(R.id.srl)
        val pageHelper = adapter.pageHelper
        // Load more is switched off during a refresh so that the two cannot fetch pages at once;
        // onGetCollectedGoodsList turns it back on whatever the result.
        srl?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                if (quickAdapter is LoadMoreModule) {
                    quickAdapter.loadMoreModule?.isEnableLoadMore = false
                }
                pageHelper?.refresh()
                initData()
            }
        })
        // Loading more disables pull-to-refresh until the response arrives; the same initData
        // serves both paths, because the page to fetch is read from pageHelper rather than passed
        // in.
        if (quickAdapter is LoadMoreModule) {
            quickAdapter.loadMoreModule?.setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore() {
                    srl?.setEnableRefresh(false)
                    initData()
                }
            })
        }

        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    /**
     * The stale flag is set outside this activity; autoRefresh goes through the refresh listener
     * above, so paging restarts before initData runs.
     */
    override fun onResume() {
        super.onResume()
        if (SavedData.getInstance().needRefreshCollection) {
            findViewById<SmartRefreshLayout>(R.id.srl).autoRefresh()
            SavedData.getInstance().needRefreshCollection = false
        }
    }

    /**
     * Clears the stale flag on every fetch, including the first one, so onResume does not fetch
     * again right after a load.
     */
    override fun initData() {
        super.initData()
        SavedData.getInstance().needRefreshCollection = false
        mPresenter?.getCollectedGoodsList(HttpRequest(this.adapter, this.adapter.pageHelper))
    }

    override fun onGetCollectedGoodsList(result: BaseResult<PageWrapperEntity<List<BaseGoodsEntity>>>) {
        loadingService?.apply {
            val srl = this@CollectionActivity.findViewById<SmartRefreshLayout>(R.id.srl)
            val adapter: BaseQuickAdapter<BaseGoodsEntity, BaseViewHolder> = this@CollectionActivity.adapter
            // Captured before the list changes; an error then becomes a toast when goods are
            // already shown, or a full-screen error view when the list is empty.
            val adapterHasData = adapter.data.isNotEmpty()
            // The refresh ends as failed for any non-success result, and both refresh and load
            // more are re-enabled here for every code; the error branches below switch load more
            // off again.
            srl?.finishRefresh(result.isSuccess)
            srl?.setEnableRefresh(true)
            if (adapter is LoadMoreModule) {
                adapter.loadMoreModule?.isEnableLoadMore = true
            }
            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    showSuccess()
                    val data = result.data?.data
                    val pageHelper = this@CollectionActivity.adapter.pageHelper
                    adapter.apply {
                        if (this is LoadMoreModule && pageHelper != null) {
                            // The first page replaces the list and scrolls to the top; any later
                            // page is appended. With a pageSize of 20, a page of 12 items ends
                            // paging, and a full page of 20 marks loading as complete so that
                            // scrolling can ask for the next page.
                            if (pageHelper.currentPage == pageHelper.startPage) {
                                this.setList(data)
                                recyclerView?.scrollToPosition(0)
                            } else {
                                addData(data ?: emptyList())
                                if (data.isNullOrEmpty()) {
                                    loadMoreModule?.loadMoreEnd()
                                } else if (data.size < pageHelper.pageSize) {
                                    loadMoreModule?.loadMoreEnd()
                                } else {
                                    loadMoreModule?.loadMoreComplete()
                                }
                            }
                        } else {
                            this.setList(data)
                            recyclerView?.scrollToPosition(0)
                        }
                    }
                    // Covers a successful first page with no items, since setList leaves the
                    // adapter empty.
                    if (adapter.data.isEmpty()) {
                        showCallback(EmptyCallback::class.java)
                    }
                }
                BaseResult.FAILURE_CODE -> {
                    if (adapterHasData) {
                        toast(result.msg)
                    } else {
                        get(FailureCallback::class.java).setFailureViewData(result.msg)
                        showCallback(FailureCallback::class.java)
                    }
                    // Stops the footer's loading state and disables load more, so scrolling does
                    // not re-request the failed page; pull-to-refresh stays enabled, which makes
                    // it the way to retry.
                    if (adapter is LoadMoreModule) {
                        adapter.loadMoreModule?.loadMoreComplete()
                        adapter.loadMoreModule?.isEnableLoadMore = false
                    }
                }
                // Same handling as the failure case, with the network error view used when the
                // list is empty.
                BaseResult.NETWORK_ERROR_CODE -> {
                    if (adapterHasData) {
                        toast(result.msg)
                    } else {
                        get(NetworkErrorCallback::class.java).setNetworkErrorViewData(result.msg)
                        showCallback(NetworkErrorCallback::class.java)
                    }
                    if (adapter is LoadMoreModule) {
                        adapter.loadMoreModule?.loadMoreComplete()
                        adapter.loadMoreModule?.isEnableLoadMore = false
                    }
                }
                // Same handling, with the server error view used when the list is empty.
                BaseResult.SERVER_ERROR_CODE -> {
                    if (adapterHasData) {
                        toast(result.msg)
                    } else {
                        get(ServerErrorCallback::class.java).setServeErrorViewData(result.msg)
                        showCallback(ServerErrorCallback::class.java)
                    }
                    if (adapter is LoadMoreModule) {
                        adapter.loadMoreModule?.loadMoreComplete()
                        adapter.loadMoreModule?.isEnableLoadMore = false
                    }
                }
                // Same handling, with the local error view used when the list is empty.
                BaseResult.LOCAL_ERROR_CODE -> {
                    if (adapterHasData) {
                        toast(result.msg)
                    } else {
                        get(LocalErrorCallback::class.java).setLocalErrorViewData(result.msg)
                        showCallback(LocalErrorCallback::class.java)
                    }
                    if (adapter is LoadMoreModule) {
                        adapter.loadMoreModule?.loadMoreComplete()
                        adapter.loadMoreModule?.isEnableLoadMore = false
                    }
                }
                BaseResult.NEED_LOGIN_CODE -> {
                    // The login screen opens only when nothing is listed; otherwise only the
                    // load-more footer is stopped.
                    if (!adapterHasData) {
                        MyApp.startLoginActivity()
                    }
                    if (adapter is LoadMoreModule) {
                        adapter.loadMoreModule?.loadMoreComplete()
                        adapter.loadMoreModule?.isEnableLoadMore = false
                    }
                }
                else -> {
                    // Any code not listed above is handled like a failure code.
                    if (adapterHasData) {
                        toast(result.msg)
                    } else {
                        get(FailureCallback::class.java).setFailureViewData(result.msg)
                        showCallback(FailureCallback::class.java)
                    }
                    if (adapter is LoadMoreModule) {
                        adapter.loadMoreModule?.loadMoreComplete()
                        adapter.loadMoreModule?.isEnableLoadMore = false
                    }
                }
            }
        }
    }

    /**
     * Hides the progress dialog opened by the done text and shows the server message whether the
     * removal succeeded or not; on failure the picked ids and the choice buttons stay as they
     * were.
     */
    override fun onRemoveGoodsFromCollectionList(result: BaseResult<Any>) {
        hideProgressDialog()
        toast(result.msg)
        if (result.isSuccess) {
            // 从收藏列表中将删除成功的商品移除
            adapter.data.iterator().run {
                while (hasNext()) {
                    val collection = next()
                    if (deleteGoodsIdSet.contains(collection.goodsId)) {
                        remove()
                        deleteGoodsIdSet.remove(collection.goodsId)
                    }
                }
            }
            // The choice buttons are hidden; when the last item has been deleted, the empty view is
            // shown.
            adapter.setShowDeleteChoiceButton(false)
            if (adapter.data.isEmpty()) {
                loadingService?.showCallback(EmptyCallback::class.java)
            }
        }
    }
}
