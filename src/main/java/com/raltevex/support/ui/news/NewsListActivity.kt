/*
 * Shows a paged list of articles for one category, taken from the launching intent, and opens a
 * detail screen when an article is tapped. initView sets up the title bar, the loading-state
 * views, item spacing, click routing, pull-to-refresh and load-more. Both gestures end in
 * initData, which sends the presenter a request carrying the adapter's page helper and the
 * category id. The presenter answers through onGetNewsListData. That method ends the refresh and
 * either replaces or appends the list, depending on whether the helper is on its start page. It
 * then switches the loading service to a success, empty or error view by result code.
 */
package com.raltevex.support.ui.news

import android.content.Intent
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.raltevex.network.entity.BaseResult
import com.raltevex.support.R
import com.raltevex.support.adapter.NewsListAdapter
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.application.MyApp
import com.raltevex.support.base.MvpActivity
import com.raltevex.support.contract.NewsContract
import com.raltevex.support.entity.ArticleEntity
import com.raltevex.support.entity.CategoryEntity
import com.raltevex.support.entity.PageWrapperEntity
import com.raltevex.support.ext.singleClick
import com.raltevex.support.holder.TitleBar
import com.raltevex.support.inject.ContentView
import com.raltevex.support.loading.callback.EmptyCallback
import com.raltevex.support.loading.callback.FailureCallback
import com.raltevex.support.loading.callback.LocalErrorCallback
import com.raltevex.support.loading.callback.NetworkErrorCallback
import com.raltevex.support.loading.callback.ServerErrorCallback
import com.raltevex.support.presenter.news.NewsListPresenter
import com.raltevex.support.util.DimenUtils
import com.raltevex.support.widget.ItemDividerDecoration
import com.chad.library.adapter.base.module.LoadMoreModule
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 *
 * @Description:新闻列表
 */
@ContentView(R.layout.activity_common_recyclerview)
class NewsListActivity : MvpActivity<NewsContract.INewsListPresenter>(), NewsContract.INewsListView {
    /**
     * Falls back to a default CategoryEntity when the "category" extra is missing or not a
     * CategoryEntity, so name and id reads never hit a null category.
     */
    private val category by lazy {
        intent.getSerializableExtra("category") as? CategoryEntity ?: CategoryEntity()
    }

    /**
     * The single adapter whose pageHelper carries the paging state shared by initView, initData
     * and onGetNewsListData.
     */
    private val adapter by lazy {
        NewsListAdapter()
    }

    override fun createPresenter(): NewsContract.INewsListPresenter {
        return NewsListPresenter(this)
    }

    /**
     * Must run before initData results arrive, because onGetNewsListData does nothing unless
     * configLoading has created the loading service.
     */
    override fun initView() {
        config {
            it.darkFont = true
        }

        TitleBar.getTitleBar(this, category.name)
                .setStatusColor(0)

        findViewById<FrameLayout>(R.id.leftImage).singleClick {
            finishWithAnimation()
        }

        //注册正在加载中，网络错误，数据加载失败，无数据等界面状态
        configLoading(findViewById<RecyclerView>(R.id.recyclerView)) {
            get(EmptyCallback::class.java).setEmptyViewData(R.mipmap.ic_non_data, "")
        }

        //给数据列表添加头部间隙
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(ItemDividerDecoration.Builder()
                .setFirstRowMarginTop(DimenUtils.dip2px(this, 12f))
                .setVGap(DimenUtils.dip2px(this, 2f))
                .setLastRowMarginBottom(DimenUtils.dip2px(this, 5f))
                .build())

        // Routes by the article's category name: names containing the fixed substring open
        // PolicyDetailActivity, all others open OnRoadDetailActivity; both receive the id under
        // "articleId".
        adapter.setOnItemClickListener { adapter, _, position ->
            val item = adapter.data[position] as ArticleEntity
            if (item.categoryName.contains("政策")) {
                val intent = Intent(this, PolicyDetailActivity::class.java)
                intent.putExtra("articleId", item.id)
                jumpActivityWithAnimation(intent)
            } else {
                val intent = Intent(this, OnRoadDetailActivity::class.java)
                intent.putExtra("articleId", item.id)
                jumpActivityWithAnimation(intent)
            }
        }

        // Copied into a local val because a lazy-delegated property cannot be smart-cast, and the
        // `is LoadMoreModule` checks below need the cast.
        val localAdapter = adapter
        val srl = findViewById<SmartRefreshLayout>(R.id.srl)

        val pageHelper = adapter.pageHelper
        // Load-more is switched off here so a pull-to-refresh and a page append cannot both be in
        // flight; refresh() resets the page helper before the request is built.
        srl?.setOnRefreshListener {//下拉刷新
            if (localAdapter is LoadMoreModule) {
                localAdapter.loadMoreModule?.isEnableLoadMore = false
            }
            pageHelper?.refresh()
            initData()
        }

        if (localAdapter is LoadMoreModule) {
            // Refresh is disabled while a page is appended; onGetNewsListData turns it back on
            // when any result arrives.
            localAdapter.loadMoreModule?.setOnLoadMoreListener {//上拉加载更多
                srl?.setEnableRefresh(false)
                initData()
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = localAdapter
    }

    /**
     * Runs for the first load and for each refresh or load-more, always sending the page helper's
     * current state together with the category id as "type".
     */
    override fun initData() {
        super.initData()
        val request = HttpRequest(adapter, adapter.pageHelper)
        request.put("type", category.id)
        mPresenter?.getNewsListData(request)
    }

    override fun onGetNewsListData(result: BaseResult<PageWrapperEntity<List<ArticleEntity>>>) {
        // With no loading service, the whole result is ignored, including ending the refresh
        // animation.
        loadingService?.let {
            val srl = findViewById<SmartRefreshLayout>(R.id.srl)
            //根据加载结果成功与否结束刷新状态
            srl?.finishRefresh(result.isSuccess)

            //结束刷新状态的同时开始接受刷新动作
            srl?.setEnableRefresh(true)

            //根据服务器间返回请求结果动态改变界面状态
            when (result.code) {
                BaseResult.SUCCESS_CODE -> {//数据正常
                    it.showSuccess()

                    val localAdapter = adapter
                    val data = result.data?.data

                    val pageHelper = adapter.pageHelper
                    // Without a LoadMoreModule or a page helper, every result replaces the list as
                    // if it were a first page.
                    if (localAdapter is LoadMoreModule && pageHelper != null) {
                        //根据分页信息新增/更新数据源和更新状机
                        if (pageHelper.currentPage == pageHelper.startPage) {
                            localAdapter.setList(data)

                            //将recyclerView 滚动到顶部
                            localAdapter.recyclerView?.scrollToPosition(0)
                        } else {
                            localAdapter.addData(data ?: listOf())

                            // For example, with a pageSize of 10, an append of 7 items or of none
                            // ends load-more, and exactly 10 keeps it open.
                            if (data.isNullOrEmpty()) {//查询结果为空，那么改变状态为"无更多数据"
                                localAdapter.loadMoreModule?.loadMoreEnd()
                            } else if (data.size < pageHelper.pageSize) {//返回数据少于一页大小，那么也改变状态为"无更多数据"，当然也得注意：API是否按照规定返回了想要的数据条数
                                localAdapter.loadMoreModule?.loadMoreEnd()
                            } else {//其他情况恢复更多数据可加载状态
                                localAdapter.loadMoreModule?.loadMoreComplete()
                            }
                        }
                    } else {
                        localAdapter.setList(data)

                        //将recyclerView 滚动到顶部
                        localAdapter.recyclerView?.scrollToPosition(0)
                    }

                    // Checked after either branch, so an empty first page shows the empty view in
                    // place of the success view just shown.
                    if (adapter.data.isEmpty()) {
                        it.showCallback(EmptyCallback::class.java)
                    }
                }
                BaseResult.FAILURE_CODE -> {//数据异常
                    it.get(FailureCallback::class.java).setFailureViewData(result.msg)
                    it.showCallback(FailureCallback::class.java)
                }
                BaseResult.NETWORK_ERROR_CODE -> {//网络错误
                    it.get(NetworkErrorCallback::class.java).setNetworkErrorViewData(result.msg)
                    it.showCallback(NetworkErrorCallback::class.java)
                }
                BaseResult.SERVER_ERROR_CODE -> {//服务器错误
                    it.get(ServerErrorCallback::class.java).setServeErrorViewData(result.msg)
                    it.showCallback(ServerErrorCallback::class.java)
                }
                BaseResult.LOCAL_ERROR_CODE -> {//客户端错误
                    it.get(LocalErrorCallback::class.java).setLocalErrorViewData(result.msg)
                    it.showCallback(LocalErrorCallback::class.java)
                }
                // Only starts the login screen; the loading view keeps whatever state it had
                // before.
                BaseResult.NEED_LOGIN_CODE -> {//需要登录
                    MyApp.startLoginActivity()
                }
                else -> {
                    // Any code not listed above is shown with the same failure view and message as
                    // FAILURE_CODE.
                    it.get(FailureCallback::class.java).setFailureViewData(result.msg)
                    it.showCallback(FailureCallback::class.java)
                }
            }
        }
    }
}
