/*
 * Shows the goods of one category, for one store, as either a two-column staggered grid or a
 * vertical list with dividers. initView sets up the RecyclerView according to `direction`. It also
 * sends item taps to the goods detail screen and links the refresh layout's paging to initData.
 * initData asks the presenter for the current page, keyed by the category id and store id.
 * onGetGoodsListData then applies the result: it replaces or appends rows on success, and
 * otherwise shows a full-screen state or a toast. `direction` has to be set before the lazy
 * adapter is first read, because the adapter takes its layout only once.
 */
package com.raltevex.support.ui.mall

import android.content.Intent
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.Glide
import com.raltevex.network.entity.BaseResult
import com.raltevex.support.R
import com.raltevex.support.adapter.CategoryChildAdapter
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.application.MyApp
import com.raltevex.support.base.MvpFragment
import com.raltevex.support.contract.MallContract
import com.raltevex.support.entity.BaseGoodsEntity
import com.raltevex.support.entity.CategoryEntity
import com.raltevex.support.entity.PageWrapperEntity
import com.raltevex.support.ext.setRequestBlock
import com.raltevex.support.ext.toast
import com.raltevex.support.inject.ContentView
import com.raltevex.support.loading.callback.EmptyCallback
import com.raltevex.support.loading.callback.FailureCallback
import com.raltevex.support.loading.callback.LocalErrorCallback
import com.raltevex.support.loading.callback.NetworkErrorCallback
import com.raltevex.support.loading.callback.ServerErrorCallback
import com.raltevex.support.presenter.mall.CategoryPresenter
import com.raltevex.support.util.DimenUtils
import com.raltevex.support.widget.ItemDividerDecoration
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * 商品二级分类页面
 */
@ContentView(R.layout.include_common_recyclerview)
class CategoryFragment : MvpFragment<MallContract.ICategoryPresenter>(),MallContract.ICategoryView {

    /**
     * Built lazily, only on the list-layout path, so attachAty must be non-null the first time
     * initView reaches that branch.
     */
    private val verticalItemDividerDecoration by lazy {
        ItemDividerDecoration.Builder()
            .setFirstRowMarginTop(DimenUtils.dip2px(attachAty!!, 17f))
            .setVGap(DimenUtils.dip2px(attachAty!!,  14.5f))
            .setLastRowMarginBottom(DimenUtils.dip2px(attachAty!!, 10f))
            .build()
    }


    // 瀑布流两列的间距
    private val gridItemDividerDecoration by lazy {
        object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Each item gets 3.5dp on both sides, so neighbouring columns sit 7dp apart. The
                // bottom gap of gap*2 adds 7dp between rows. Combined with the 8dp padding set in
                // initView, the outer edge of each column ends up 11.5dp from the screen edge.
                val gap = DimenUtils.dip2px(attachAty!!, 3.5f)
                outRect.set(gap, 0, gap, gap * 2)
            }
        }
    }

    private val categoryEntity: CategoryEntity by lazy {
        // A missing argument, or one of another type, falls back to a default CategoryEntity, so
        // the request then carries that default's id.
        arguments?.getSerializable("category") as? CategoryEntity ?: CategoryEntity()
    }

    private val storeId: String by lazy {
        // Gives an empty string when the key is absent, and also when there are no arguments at
        // all.
        arguments?.getString("storeId","")?:""
    }

    override fun createPresenter(): MallContract.ICategoryPresenter = CategoryPresenter(this)

    /**
     * The lazy block reads `direction` once, on first access. Changing `direction` after that does
     * not change this adapter's layout.
     */
    private val adapter: CategoryChildAdapter by lazy {
        CategoryChildAdapter(direction)
    }

    /**
     * 元素布局方向
     */
    var direction: CategoryChildAdapter.Layout = CategoryChildAdapter.Layout.Grid
    /**
     * Runs with `direction` already decided. Only the grid branch sets padding and a layout
     * manager here; the list branch only adds the divider decoration.
     */
    override fun initView() {
        configLoading(requireView().findViewById<RecyclerView>(R.id.recyclerView)) { }
        if (direction is CategoryChildAdapter.Layout.Grid) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
                // With clipToPadding off, rows scroll through the 8dp side and 11dp top padding
                // instead of being clipped at it.
                clipToPadding=false
                requireView().findViewById<RecyclerView>(R.id.recyclerView).setPadding(
                    DimenUtils.dip2px(
                        attachAty!!,
                        8f
                    ),
                    DimenUtils.dip2px(
                        attachAty!!,
                        11f
                    ),
                    DimenUtils.dip2px(
                        attachAty!!,
                        8f
                    ),
                    0
                )


                requireView().findViewById<RecyclerView>(R.id.recyclerView)
                    .addItemDecoration(gridItemDividerDecoration)

                // Two vertical columns; items of different heights stagger between the columns.
                layoutManager = StaggeredGridLayoutManager(
                    2,
                    StaggeredGridLayoutManager.VERTICAL
                )
            }
        }else{
            requireView().findViewById<RecyclerView>(R.id.recyclerView)
                .addItemDecoration(verticalItemDividerDecoration)
        }

        adapter.setOnItemClickListener { adapter, view, position ->
            onItemClick(adapter,view,position)
        }
        // Refresh and load-more from the srl layout both call back into initData, which sends the
        // page request with adapter.pageHelper.
        adapter.setRequestBlock(requireView().findViewById(R.id.srl), adapter.pageHelper) {
            initData()
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter=adapter

        // Image requests are paused while the list moves and resumed once it is idle. The
        // destroyed-activity check runs first because Glide rejects a destroyed activity.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object:RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if(attachAty==null||attachAty!!.isDestroyed)return
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(attachAty!!).pauseRequests()
                } else {
                    Glide.with(attachAty!!).resumeRequests()
                }
            }
        })

    }

    private fun onItemClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // Assumes every adapter row is a BaseGoodsEntity; any other row type would fail this cast.
        val item = adapter.data[position] as BaseGoodsEntity
        jumpActivityWithAnimation(Intent(context, GoodsDetailActivity::class.java).apply {
            putExtra("goodsId", item.goodsId)
            // The detail screen gets the item's ownerId as its storeId, not this fragment's
            // storeId argument.
            putExtra("storeId", item.ownerId)
        })
    }

    override fun initData() {
        super.initData()
        // If the presenter is null, nothing is requested, and the refresh layout is not finished
        // by this path.
        mPresenter?.getGoodsListData(HttpRequest(
            adapter,
            adapter.pageHelper
        ).apply {
            put("type",categoryEntity.id)
            put("uid",storeId)
        })
    }

    /**
     * 处理商品列表数据
     */
    override fun onGetGoodsListData(result: BaseResult<PageWrapperEntity<List<BaseGoodsEntity>>>) {
        // With no loadingService, the whole result is ignored, including the end of the refresh
        // animation.
        loadingService?.apply {
            val refreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.srl)
            // Measured before any new rows are applied. On errors it decides between a full-screen
            // state (nothing shown yet) and a toast (rows already visible).
            val empty = adapter.data.isNullOrEmpty()
            // Refresh and load-more are switched back on before branching; every error branch
            // below turns load-more off again.
            refreshLayout?.finishRefresh(result.isSuccess)
            refreshLayout?.setEnableRefresh(true)
            if (adapter is LoadMoreModule) {
                adapter.loadMoreModule?.isEnableLoadMore = true
            }
            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    showSuccess()
                    // Every returned item has its labels replaced with an empty list before being
                    // shown.
                    result.data?.data?.onEachIndexed { index: Int, baseGoodsEntity: BaseGoodsEntity ->
                        //排除隐患
                        baseGoodsEntity.labels = arrayListOf()
                    }
                    val list = result.data?.data
                    val pageHelper = adapter.pageHelper
                    if (adapter is LoadMoreModule && pageHelper != null) {
                        // The first page replaces all rows and jumps to the top; any later page is
                        // appended after the existing rows.
                        if (pageHelper.currentPage == pageHelper.startPage) {
                            adapter.setList(list)
                            adapter.recyclerView?.scrollToPosition(0)
                        } else {
                            adapter.addData(list ?: emptyList())
                            if (list.isNullOrEmpty()) {
                                adapter.loadMoreModule?.loadMoreEnd()
                            } else if (list.size < pageHelper.pageSize) {
                                adapter.loadMoreModule?.loadMoreEnd()
                            } else {
                                adapter.loadMoreModule?.loadMoreComplete()
                            }
                        }
                    } else {
                        // Without paging support, every success is treated as a full reload.
                        adapter.setList(list)
                        adapter.recyclerView?.scrollToPosition(0)
                    }
                    // Checked after applying the data, so either an empty first page or an empty
                    // non-paged result shows the empty state.
                    if (adapter.data?.isNullOrEmpty() == true) {
                        showCallback(EmptyCallback::class.java)
                    }
                }
                // Every error branch follows the same rule: a full-screen state carrying
                // result.msg when nothing was shown before, otherwise a toast. Load-more is then
                // completed and disabled so it stops retrying automatically.
                BaseResult.FAILURE_CODE -> {
                    if (empty) {
                        get(FailureCallback::class.java).setFailureViewData(result.msg)
                        showCallback(FailureCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                    if (adapter is LoadMoreModule) {
                        adapter.loadMoreModule?.loadMoreComplete()
                        adapter.loadMoreModule?.isEnableLoadMore = false
                    }
                }
                // Network errors use their own full-screen callback, filled with the server
                // message.
                BaseResult.NETWORK_ERROR_CODE -> {
                    if (empty) {
                        get(NetworkErrorCallback::class.java).setNetworkErrorViewData(result.msg)
                        showCallback(NetworkErrorCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                    if (adapter is LoadMoreModule) {
                        adapter.loadMoreModule?.loadMoreComplete()
                        adapter.loadMoreModule?.isEnableLoadMore = false
                    }
                }
                // Server errors use their own full-screen callback, filled with the server
                // message.
                BaseResult.SERVER_ERROR_CODE -> {
                    if (empty) {
                        get(ServerErrorCallback::class.java).setServeErrorViewData(result.msg)
                        showCallback(ServerErrorCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                    if (adapter is LoadMoreModule) {
                        adapter.loadMoreModule?.loadMoreComplete()
                        adapter.loadMoreModule?.isEnableLoadMore = false
                    }
                }
                // Local errors use their own full-screen callback, filled with the server message.
                BaseResult.LOCAL_ERROR_CODE -> {
                    if (empty) {
                        get(LocalErrorCallback::class.java).setLocalErrorViewData(result.msg)
                        showCallback(LocalErrorCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                    if (adapter is LoadMoreModule) {
                        adapter.loadMoreModule?.loadMoreComplete()
                        adapter.loadMoreModule?.isEnableLoadMore = false
                    }
                }
                // The login screen opens only when nothing is shown. Otherwise the response is
                // dropped without a toast, and load-more is completed and turned off.
                BaseResult.NEED_LOGIN_CODE -> {
                    if (empty)
                        MyApp.startLoginActivity()
                    if (adapter is LoadMoreModule) {
                        adapter.loadMoreModule?.loadMoreComplete()
                        adapter.loadMoreModule?.isEnableLoadMore = false
                    }
                }
                else -> {
                    if (empty) {
                        get(FailureCallback::class.java).setFailureViewData(result.msg)
                        showCallback(FailureCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                    if (adapter is LoadMoreModule) {
                        adapter.loadMoreModule?.loadMoreComplete()
                        adapter.loadMoreModule?.isEnableLoadMore = false
                    }
                }
            }
        }
    }
}
