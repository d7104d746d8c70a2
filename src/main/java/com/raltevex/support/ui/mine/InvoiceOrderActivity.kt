/*
 * Shows a paged list of invoice orders with pull-to-refresh and load-more, and opens a detail
 * screen when a row's callback fires. initView wires the loading states, divider, refresh and
 * load-more listeners, and each listener calls initData to request the next page through the
 * presenter. Responses come back in onGetInvoiceOrderListData, which fills or extends the adapter
 * according to the page helper, or picks an error screen or toast. Refresh and load-more switch
 * each other off while a request is pending, and the response handler switches both back on.
 */
package com.raltevex.support.ui.mine

import android.content.Intent
import android.graphics.Color
import com.raltevex.network.entity.BaseResult
import com.raltevex.support.R
import com.raltevex.support.adapter.InvoiceOrderAdapter
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.application.MyApp
import com.raltevex.support.base.MvpActivity
import com.raltevex.support.contract.MineContract
import com.raltevex.support.entity.InvoiceOrderEntity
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
import com.raltevex.support.presenter.mine.InvoiceOrderPresenter
import com.raltevex.support.util.DimenUtils
import com.raltevex.support.widget.ItemDividerDecoration
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.module.LoadMoreModule
import kotlinx.android.synthetic.main.activity_common_recyclerview.*

/**
 * @description 发票订单
 */
@ContentView(R.layout.activity_common_recyclerview)
class InvoiceOrderActivity : MvpActivity<MineContract.IInvoiceOrderPresenter>(), MineContract.IInvoiceOrderView {

    // Built lazily on first use. The constructor lambda receives an invoice id as a String and
    // forwards it to seeInvoiceDetail.
    private val adapter: InvoiceOrderAdapter by lazy {
        InvoiceOrderAdapter() {
            seeInvoiceDetail(it)
        }
    }

    override fun createPresenter(): MineContract.IInvoiceOrderPresenter {
        return InvoiceOrderPresenter(this)
    }

    override fun initView() {
        config { it.darkFont = true }

        TitleBar.getTitleBar(this, "发票订单").setStatusColor(Color.TRANSPARENT)
        leftImage.singleClick {
            finishWithAnimation()
        }

        // The empty view configured here is the one shown later when a successful response leaves
        // the adapter with no rows.
        configLoading(recyclerView) {
            get(EmptyCallback::class.java).setEmptyViewData(R.mipmap.ic_non_data, "暂无订单信息哦~")
        }

        recyclerView.addItemDecoration(
            ItemDividerDecoration.Builder().setVGap(DimenUtils.dip2px(this, 2F)).setFirstRowMarginTop(
                DimenUtils.dip2px(this, 12F)).build()
        )

        // These local copies are captured by the listener lambdas below.
        val adapter = adapter
        val srl = srl
        val pageHelper = adapter.pageHelper
        // Load-more is turned off before the page helper is reset, so a load-more request cannot
        // run alongside the refresh request. It is turned back on in onGetInvoiceOrderListData.
        srl?.setOnRefreshListener {
            adapter.loadMoreModule?.isEnableLoadMore = false
            pageHelper?.refresh()
            initData()
        }
        adapter.loadMoreModule?.apply {
            setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore() {
                    // Refresh is disabled for the same reason while a later page is loading. The
                    // response handler re-enables it whatever the result.
                    srl?.setEnableRefresh(false)
                    initData()
                }
            })
        }
        recyclerView.adapter = adapter
    }

    override fun initData() {
        super.initData()
        // The request is built from both the adapter and its page helper, so initData must run
        // after pageHelper.refresh() when reloading from the start.
        mPresenter?.getInvoiceOrderListData(HttpRequest(adapter, adapter.pageHelper))
    }

    /**
     * 查看发票详情
     */
    fun seeInvoiceDetail(invoiceId: String) {
        // The id travels as the "invoiceId" extra. Renaming the key means changing it wherever the
        // detail screen reads it.
        jumpActivityWithAnimation(Intent(this, InvoiceDetailActivity::class.java).apply {
            putExtra("invoiceId", invoiceId)
        })
    }

    override fun onGetInvoiceOrderListData(result: BaseResult<PageWrapperEntity<List<InvoiceOrderEntity>>>) {
        loadingService?.apply {
            val srl = srl
            val adapter = adapter
            // This is captured before the list is changed. The error branches use it to pick
            // between a full-screen state, when nothing is on screen yet, and a toast over the
            // existing rows.
            val isEmpty = adapter.data.isNullOrEmpty()
            // Passing the success flag lets the refresh header end in a success or failure state
            // instead of always succeeding.
            srl?.finishRefresh(result.isSuccess)
            srl?.setEnableRefresh(true)
            adapter?.loadMoreModule?.isEnableLoadMore = true
            when(result.code) {
                BaseResult.SUCCESS_CODE -> {
                    showSuccess()
                    adapter?.apply {
                        val pageEntity = result.data
                        val newDatas = pageEntity?.data
                        val pageHelper = pageHelper
                        // Paging logic runs only when the adapter implements LoadMoreModule and
                        // has a page helper. Otherwise each response replaces the whole list.
                        if (this is LoadMoreModule && pageHelper != null) {
                            pageHelper.apply {
                                // On the first page the list is replaced and scrolled to the top.
                                // Later pages are appended.
                                if (currentPage == startPage) {
                                    setList(newDatas)
                                    recyclerView?.scrollToPosition(0)
                                } else {
                                    addData(newDatas ?: emptyList())
                                    if (newDatas.isNullOrEmpty()) {
                                        loadMoreModule?.loadMoreEnd()
                                    } else {
                                        // A short page marks the end of the data. With a pageSize
                                        // of 10, 7 rows call loadMoreEnd and 10 rows call
                                        // loadMoreComplete.
                                        if (newDatas.size < pageSize) {
                                            loadMoreModule?.loadMoreEnd()
                                        } else {
                                            loadMoreModule?.loadMoreComplete()
                                        }
                                    }
                                }
                            }
                        } else {
                            setList(newDatas)
                            recyclerView?.scrollToPosition(0)
                        }
                    }
                    // This is checked after the data is applied, so a first page with no rows
                    // shows the empty view.
                    if (adapter.data.isNullOrEmpty()) {
                        showCallback(EmptyCallback::class.java)
                    }
                }
                // Each error branch follows the same pattern: a state screen with result.msg if
                // the list was empty, a toast otherwise, then load-more is finished and disabled.
                // Because load-more is re-enabled only at the start of the next response, further
                // pages can load again only after a pull-to-refresh.
                BaseResult.FAILURE_CODE -> {
                    if (isEmpty){
                        get(FailureCallback::class.java).setFailureViewData(result.msg)
                        showCallback(FailureCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                    adapter?.loadMoreModule?.apply {
                        loadMoreComplete()
                        isEnableLoadMore = false
                    }
                }
                // This branch handles network failures, using the network-error state screen.
                BaseResult.NETWORK_ERROR_CODE -> {
                    if (isEmpty){
                        get(NetworkErrorCallback::class.java).setNetworkErrorViewData(result.msg)
                        showCallback(NetworkErrorCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                    adapter?.loadMoreModule?.apply {
                        loadMoreComplete()
                        isEnableLoadMore = false
                    }
                }
                // This branch handles server errors, using the server-error state screen.
                BaseResult.SERVER_ERROR_CODE -> {
                    if (isEmpty){
                        get(ServerErrorCallback::class.java).setServeErrorViewData(result.msg)
                        showCallback(ServerErrorCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                    adapter?.loadMoreModule?.apply {
                        loadMoreComplete()
                        isEnableLoadMore = false
                    }
                }
                // This branch handles local errors, using the local-error state screen.
                BaseResult.LOCAL_ERROR_CODE -> {
                    if (isEmpty){
                        get(LocalErrorCallback::class.java).setLocalErrorViewData(result.msg)
                        showCallback(LocalErrorCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                    adapter?.loadMoreModule?.apply {
                        loadMoreComplete()
                        isEnableLoadMore = false
                    }
                }
                // The login screen opens only when the list is empty. If rows are shown, only
                // load-more is completed and turned off.
                BaseResult.NEED_LOGIN_CODE -> {
                    if (isEmpty){
                        MyApp.startLoginActivity()
                    }
                    adapter?.loadMoreModule?.apply {
                        loadMoreComplete()
                        isEnableLoadMore = false
                    }
                }
                else -> {
                    // Any code not matched above is treated like FAILURE_CODE.
                    if (isEmpty){
                        get(FailureCallback::class.java).setFailureViewData(result.msg)
                        showCallback(FailureCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                    adapter?.loadMoreModule?.apply {
                        loadMoreComplete()
                        isEnableLoadMore = false
                    }
                }
            }
        }
    }

}
