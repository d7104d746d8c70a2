/*
 * Shows a paged list of drawback orders and lets the user cancel one after confirming in a dialog.
 * initView wires pull to refresh and load-more so that each one turns the other off and then calls
 * initData, which asks the presenter for the page tracked by the adapter's pageHelper. The
 * presenter answers through onGetDrawbackOrderListData, which turns both gestures back on and then
 * either replaces or appends rows, or shows an error view or a toast depending on the result code.
 * A successful cancel resets pageHelper and reloads the list, so the shown rows match the server
 * again.
 */
package com.raltevex.support.ui.mine

import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.raltevex.network.entity.BaseResult
import com.raltevex.support.R
import com.raltevex.support.adapter.DrawbackOrderAdapter
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.application.MyApp
import com.raltevex.support.base.MvpActivity
import com.raltevex.support.contract.MineContract
import com.raltevex.support.dialog.MessageDialog
import com.raltevex.support.entity.DrawbackOrderEntity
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
import com.raltevex.support.presenter.mine.DrawbackOrderPresenter
import com.raltevex.support.util.DimenUtils
import com.raltevex.support.widget.ItemDividerDecoration
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout

@ContentView(R.layout.activity_common_recyclerview)
class DrawbackOrderActivity : MvpActivity<MineContract.IDrawbackOrderPresenter>(), MineContract.IDrawbackOrderView {

    /**
     * Created on first use, so the cancel-drawback callback is set before any row can trigger it;
     * only the dialog's confirm button starts the request, and dismissing the dialog does nothing.
     */
    private val adapter by lazy {
        DrawbackOrderAdapter().apply {
            setCancelDrawback {
                MessageDialog.build(this@DrawbackOrderActivity)
                    .setTitle("温馨提示")
                    .setMessage("您确定取消退款吗?")
                    .setConfirmButton("确定") {
                        // The progress dialog opened here is closed in onCancelDrawback, the
                        // presenter's matching callback.
                        showProgressDialog("取消退款")
                        mPresenter?.cancelDrawback(it)
                    }
                    .showPopupWindow()
            }
        }
    }

    override fun createPresenter(): MineContract.IDrawbackOrderPresenter {
        return DrawbackOrderPresenter(this)
    }

    override fun initView() {
        config {
            it.darkFont = true
        }
        TitleBar.getTitleBar(this, "退款订单")
            .setStatusColor(0)
        findViewById<FrameLayout>(R.id.leftImage)
            .singleClick {
                finishWithAnimation()
            }
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        // The empty view's image and text are set once here, so the result handler only has to
        // switch to EmptyCallback.
        configLoading(recyclerView) {
            get(EmptyCallback::class.java)
                .setEmptyViewData(R.mipmap.ic_non_data, "暂无退款订单")
        }
        // Gives a 2dp vertical gap between rows and a 12dp top margin above the first row, both
        // converted to pixels.
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            ItemDividerDecoration.Builder()
                .setVGap(DimenUtils.dip2px(this, 2f))
                .setFirstRowMarginTop(DimenUtils.dip2px(this, 12f))
                .build()
        )
        // Typed as BaseQuickAdapter so the `is LoadMoreModule` checks below can smart-cast it; if
        // the adapter lacks that module, no load-more listener is set and every result replaces
        // the whole list.
        val quickAdapter: BaseQuickAdapter<DrawbackOrderEntity, BaseViewHolder> = adapter
        val srl = findViewById<SmartRefreshLayout>(R.id.srl)
        val pageHelper = adapter.pageHelper
        // Pull to refresh restarts from the first page with load-more paused
        srl?.setOnRefreshListener {
            if (quickAdapter is LoadMoreModule) {
                quickAdapter.loadMoreModule?.isEnableLoadMore = false
            }
            // pageHelper is reset before the request, so the result handler takes the first-page
            // branch and replaces the rows.
            pageHelper?.refresh()
            initData()
        }
        // Loading more pauses pull to refresh until the result arrives
        if (quickAdapter is LoadMoreModule) {
            quickAdapter.loadMoreModule?.setOnLoadMoreListener {
                srl?.setEnableRefresh(false)
                initData()
            }
        }
        // The adapter is attached only after its listeners are in place.
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun initData() {
        super.initData()
        // Pull to refresh, load-more and a successful cancel all reload through this call, and
        // each passes the same adapter and pageHelper.
        mPresenter?.getDrawbackOrderListData(HttpRequest(adapter, adapter.pageHelper))
    }

    override fun onGetDrawbackOrderListData(result: BaseResult<PageWrapperEntity<List<DrawbackOrderEntity>>>) {
        // Nothing in the result is handled when loadingService is null, and both gestures then
        // stay disabled.
        loadingService?.apply {
            val srl = findViewById<SmartRefreshLayout>(R.id.srl)
            val quickAdapter: BaseQuickAdapter<DrawbackOrderEntity, BaseViewHolder> = adapter
            // Ends the pull animation even when load-more started the request; the two lines after
            // it undo what the refresh and load-more listeners switched off.
            srl?.finishRefresh(result.isSuccess)
            srl?.setEnableRefresh(true)
            if (quickAdapter is LoadMoreModule) {
                quickAdapter.loadMoreModule?.isEnableLoadMore = true
            }
            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    showSuccess()
                    val list = result.data?.data
                    val pageHelper = adapter.pageHelper
                    if (quickAdapter is LoadMoreModule && pageHelper != null) {
                        // Start page: replace the rows and scroll to the top. Later pages are
                        // appended. For example, with pageSize 10, a page of 7 rows or an empty
                        // page calls loadMoreEnd, but a full page of 10 calls loadMoreComplete so
                        // the next page can load.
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
                        // Without load-more or a pageHelper, each result replaces the list.
                        quickAdapter.setList(list)
                        quickAdapter.recyclerView?.scrollToPosition(0)
                    }
                    // Checked after the rows are merged, so an empty first page switches away from
                    // the success view just shown.
                    if (adapter.data.isEmpty()) {
                        showCallback(EmptyCallback::class.java)
                    }
                }

                BaseResult.FAILURE_CODE -> {
                    // A full-screen failure view appears only when there are no rows; otherwise a
                    // toast keeps the loaded rows visible. Load-more is then switched off until a
                    // later result turns it back on, for example after a pull to refresh.
                    if (adapter.data.isEmpty()) {
                        get(FailureCallback::class.java)
                            .setFailureViewData(result.msg)
                        showCallback(FailureCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                    if (quickAdapter is LoadMoreModule) {
                        quickAdapter.loadMoreModule?.loadMoreComplete()
                        quickAdapter.loadMoreModule?.isEnableLoadMore = false
                    }
                }

                BaseResult.NETWORK_ERROR_CODE -> {
                    // Handled the same way as FAILURE_CODE, but shows the network-error view.
                    if (adapter.data.isEmpty()) {
                        get(NetworkErrorCallback::class.java)
                            .setNetworkErrorViewData(result.msg)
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
                    // Handled the same way, but shows the server-error view.
                    if (adapter.data.isEmpty()) {
                        get(ServerErrorCallback::class.java)
                            .setServeErrorViewData(result.msg)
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
                    // Handled the same way, but shows the local-error view.
                    if (adapter.data.isEmpty()) {
                        get(LocalErrorCallback::class.java)
                            .setLocalErrorViewData(result.msg)
                        showCallback(LocalErrorCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                    if (quickAdapter is LoadMoreModule) {
                        quickAdapter.loadMoreModule?.loadMoreComplete()
                        quickAdapter.loadMoreModule?.isEnableLoadMore = false
                    }
                }

                // The login screen opens only when no rows are shown. With rows present load-more
                // is finished and stays enabled.
                BaseResult.NEED_LOGIN_CODE -> {
                    if (adapter.data.isEmpty()) {
                        MyApp.startLoginActivity()
                    }
                    if (quickAdapter is LoadMoreModule) {
                        quickAdapter.loadMoreModule?.loadMoreComplete()
                    }
                }

                else -> {
                    // Any other code is handled like FAILURE_CODE.
                    if (adapter.data.isEmpty()) {
                        get(FailureCallback::class.java)
                            .setFailureViewData(result.msg)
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

    override fun onCancelDrawback(result: BaseResult<Any>) {
        // The server message is shown whether or not the cancel succeeded; only on success are
        // pageHelper reset and the list reloaded from the first page.
        hideProgressDialog()
        toast(result.msg)
        if (result.isSuccess) {
            adapter.pageHelper.refresh()
            initData()
        }
    }
}
