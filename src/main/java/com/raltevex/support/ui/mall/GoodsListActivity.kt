/*
 * Shows one category's goods as a paged list with pull-to-refresh, load-more, a title bar whose
 * buttons go back or open the cart, and a loading service that can swap the list for empty or
 * error screens. initView wires the views and listeners, and both refresh and load-more call
 * initData, which hands the adapter and its pageHelper to the presenter inside an HttpRequest.
 * Results are handled in onGetGoodsListData. Refresh and load-more each switch the other off while
 * they run, and both are switched back on when a result arrives. Whether a result replaces or
 * appends rows depends on whether pageHelper's current page equals its start page.
 */
package com.raltevex.support.ui.mall

import android.graphics.Color
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.raltevex.network.entity.BaseResult
import com.raltevex.support.R
import com.raltevex.support.adapter.GoodsListAdapter
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.application.MyApp
import com.raltevex.support.base.MvpActivity
import com.raltevex.support.contract.MallContract
import com.raltevex.support.entity.BaseGoodsEntity
import com.raltevex.support.entity.CategoryEntity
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
import com.raltevex.support.presenter.mall.GoodsListPresenter
import com.raltevex.support.util.DimenUtils
import com.raltevex.support.widget.ItemDividerDecoration
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout

@ContentView(R.layout.activity_common_recyclerview)
class GoodsListActivity : MvpActivity<MallContract.IGoodsListPresenter>(), MallContract.IGoodsListView {
    /**
     * Read lazily from the "category" extra; the cast throws on first access if the extra is
     * absent or of another type, and initView reads it at once for the title.
     */
    private val categoryEntity by lazy { intent.getSerializableExtra("category") as CategoryEntity }
    /**
     * One adapter instance is shared by initView, initData and onGetGoodsListData; its pageHelper
     * holds the paging state that every request and result uses.
     */
    private val adapter by lazy { GoodsListAdapter() }
    override fun createPresenter(): MallContract.IGoodsListPresenter {
        return GoodsListPresenter(this)
    }

    override fun initView() {
        config {
            it.darkFont = true
        }
        TitleBar.getTitleBar(this, categoryEntity.name).setRightImage(R.mipmap.ic_common_cart)
            .setStatusColor(Color.TRANSPARENT)
        findViewById<FrameLayout>(R.id.leftImage).singleClick {
            finishWithAnimation()
        }
        findViewById<FrameLayout>(R.id.rightImage).singleClick {
            jumpActivityWithAnimation(CartActivity::class.java)
        }
        // The loading service wraps the RecyclerView; only the empty screen's image and text are
        // set up here, while the error screens get their text from each failed result.
        configLoading(findViewById<RecyclerView>(R.id.recyclerView)) {
            get(EmptyCallback::class.java).setEmptyViewData(R.mipmap.ic_non_data, "暂无商品信息哟~")
        }
        // Dip values are converted to pixels: 14.5dp above the first row, 2dp between rows and
        // 12dp below the last row.
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(ItemDividerDecoration.Builder().setLastRowMarginBottom(DimenUtils.dip2px(this, 12f))
            .setVGap(DimenUtils.dip2px(this, 2f))
            .setFirstRowMarginTop(DimenUtils.dip2px(this, 14.5f))
            .build())
        // The cast allows the LoadMoreModule checks below; if the adapter does not implement it,
        // load-more is never wired and only refresh paging applies.
        val baseQuadAdapter = adapter as BaseQuickAdapter<BaseGoodsEntity, out BaseViewHolder>
        val smartRefreshLayout = findViewById<SmartRefreshLayout>(R.id.srl)
        val pageHelper = adapter.pageHelper
        // Load-more is switched off first so a next-page request cannot overlap the refresh, and
        // pageHelper.refresh() runs before initData so the request is built from the refreshed
        // page state.
        smartRefreshLayout?.setOnRefreshListener {
            if (baseQuadAdapter is LoadMoreModule) {
                baseQuadAdapter.loadMoreModule?.isEnableLoadMore = false
            }
            pageHelper?.refresh()
            initData()
        }
        if (baseQuadAdapter is LoadMoreModule) {
            // Pull-to-refresh is disabled while a page loads; it stays off until
            // onGetGoodsListData re-enables it for whatever result arrives.
            baseQuadAdapter.loadMoreModule?.setOnLoadMoreListener {
                smartRefreshLayout?.setEnableRefresh(false)
                initData()

            }
        }
        // The adapter is attached after its load-more listener is set.
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun initData() {
        super.initData()
        // The request carries the adapter and its pageHelper; if no presenter exists, nothing is
        // requested and no result callback follows.
        mPresenter?.getGoodsListData(
            HttpRequest(
                adapter, adapter.pageHelper
            )
        )
    }

    /**
     * Settles the refresh and load-more indicators, then branches on result.code: success updates
     * the rows, each error code shows a full screen or a toast, and a login code may open the
     * login screen.
     */
    override fun onGetGoodsListData(result: BaseResult<PageWrapperEntity<List<BaseGoodsEntity>>>) {
        loadingService?.apply {
            val smartRefreshLayout = findViewById<SmartRefreshLayout>(R.id.srl)
            val baseQuadAdapter =
                adapter as BaseQuickAdapter<BaseGoodsEntity, out BaseViewHolder>?
            val isEmpty = adapter.data.isEmpty()
            // The refresh spinner finishes with the success flag, and refresh and load-more are
            // re-enabled for every code; error branches then turn load-more back off.
            smartRefreshLayout?.finishRefresh(result.isSuccess())
            smartRefreshLayout?.setEnableRefresh(true)
            if (baseQuadAdapter != null && baseQuadAdapter is LoadMoreModule) {
                baseQuadAdapter.loadMoreModule?.isEnableLoadMore = true
            }
            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    showSuccess()
                    val qbAdapter =
                        adapter as BaseQuickAdapter<BaseGoodsEntity, out BaseViewHolder>
                    val datas = result.data?.data
                    val pageHelper = adapter.pageHelper
                    if (qbAdapter is LoadMoreModule && pageHelper != null) {
                        // With startPage 1, a result for currentPage 1 replaces all rows and
                        // scrolls to the top, while a result for currentPage 3 is appended below
                        // the existing rows.
                        if (pageHelper.currentPage == pageHelper.startPage) {
                            qbAdapter.setList(datas)
                            qbAdapter.recyclerView?.scrollToPosition(0)
                        } else {
                            qbAdapter.addData(datas ?: emptyList())
                            if (datas.isNullOrEmpty()) {
                                qbAdapter.loadMoreModule?.loadMoreEnd()
                            } else {
                                // With pageSize 20, a page of 13 items marks the end so no more
                                // loads fire, while a full page of 20 lets the next load-more
                                // trigger.
                                if (datas.size < pageHelper.pageSize) {
                                    qbAdapter.loadMoreModule?.loadMoreEnd()
                                } else {
                                    qbAdapter.loadMoreModule?.loadMoreComplete()
                                }
                            }
                        }
                    } else {
                        // Without LoadMoreModule or a pageHelper there is no paging, so every
                        // success replaces the whole list.
                        qbAdapter.setList(datas)
                        qbAdapter.recyclerView?.scrollToPosition(0)
                    }
                    // Checked after the update, so an empty first page, or an empty append onto an
                    // empty list, shows the empty screen.
                    if (adapter.data.isEmpty()) {
                        showCallback(EmptyCallback::class.java)
                    }
                }

                // An empty list gets a full failure screen with the server message; otherwise the
                // rows stay and the message is toasted.
                BaseResult.FAILURE_CODE -> {
                    if (isEmpty) {
                        get(FailureCallback::class.java).setFailureViewData(result.msg)
                        showCallback(FailureCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                    // When baseQuadAdapter is null the safe calls do nothing; otherwise load-more
                    // is ended and disabled, and it stays off until a later result re-enables it.
                    if (baseQuadAdapter == null || (baseQuadAdapter is LoadMoreModule)) {
                        baseQuadAdapter?.loadMoreModule?.loadMoreComplete()
                        baseQuadAdapter?.loadMoreModule?.isEnableLoadMore=false
                    }

                }

                // Same handling as FAILURE_CODE, but with the network-error screen.
                BaseResult.NETWORK_ERROR_CODE -> {
                    if (isEmpty) {
                        get(NetworkErrorCallback::class.java).setNetworkErrorViewData(result.msg)
                        showCallback(NetworkErrorCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                    if (baseQuadAdapter == null || (baseQuadAdapter is LoadMoreModule)) {
                        baseQuadAdapter?.loadMoreModule?.loadMoreComplete()
                        baseQuadAdapter?.loadMoreModule?.isEnableLoadMore=false
                    }
                }

                // Same handling as FAILURE_CODE, but with the server-error screen.
                BaseResult.SERVER_ERROR_CODE -> {
                    if (isEmpty) {
                        get(ServerErrorCallback::class.java).setServeErrorViewData(result.msg)
                        showCallback(ServerErrorCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                    if (baseQuadAdapter == null || (baseQuadAdapter is LoadMoreModule)) {
                        baseQuadAdapter?.loadMoreModule?.loadMoreComplete()
                        baseQuadAdapter?.loadMoreModule?.isEnableLoadMore=false
                    }
                }

                // Same handling as FAILURE_CODE, but with the local-error screen.
                BaseResult.LOCAL_ERROR_CODE -> {
                    if (isEmpty) {
                        get(LocalErrorCallback::class.java).setLocalErrorViewData(result.msg)
                        showCallback(LocalErrorCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                    if (baseQuadAdapter == null || (baseQuadAdapter is LoadMoreModule)) {
                        baseQuadAdapter?.loadMoreModule?.loadMoreComplete()
                        baseQuadAdapter?.loadMoreModule?.isEnableLoadMore=false
                    }
                }

                // The login screen opens only when the list is empty; with items already shown,
                // only load-more is completed and turned off.
                BaseResult.NEED_LOGIN_CODE -> {
                    if (isEmpty) {
                        MyApp.startLoginActivity()
                    }
                    if (baseQuadAdapter == null || (baseQuadAdapter is LoadMoreModule)) {
                        baseQuadAdapter?.loadMoreModule?.loadMoreComplete()
                        baseQuadAdapter?.loadMoreModule?.isEnableLoadMore=false
                    }
                }

                else -> {
                    // Any code not listed above is handled like FAILURE_CODE, with the same
                    // failure screen or toast.
                    if (isEmpty) {
                        get(FailureCallback::class.java).setFailureViewData(result.msg)
                        showCallback(FailureCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                    if (baseQuadAdapter == null || (baseQuadAdapter is LoadMoreModule)) {
                        baseQuadAdapter?.loadMoreModule?.loadMoreComplete()
                        baseQuadAdapter?.loadMoreModule?.isEnableLoadMore=false
                    }
                }
            }
        }
    }
}
