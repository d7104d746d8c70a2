/*
 * Shows one paged list of orders, filtered by a status string taken from the fragment arguments,
 * and handles actions on single orders. initView wires pull-to-refresh and load-more on the
 * recycler view to initData, which builds a request from the adapter and its page helper, adds the
 * status, and asks the presenter for a page. The presenter answers through onGetOrderListData,
 * which turns both gestures back on and then replaces or appends rows, or shows a loading-state
 * callback or a toast, depending on the result code. Order actions also go through the presenter,
 * and each successful reply resets the page helper and reloads from the first page.
 */
package com.raltevex.support.ui.mine

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.Color
import androidx.annotation.ColorInt
import com.raltevex.network.entity.BaseResult
import com.raltevex.support.R
import com.raltevex.support.adapter.OrderGoodsGroupAdapter
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.application.MyApp
import com.raltevex.support.base.MvpFragment
import com.raltevex.support.contract.MineContract.IOrderFragPresenter
import com.raltevex.support.contract.MineContract.IOrderFragView
import com.raltevex.support.dialog.MessageDialog
import com.raltevex.support.entity.CartGoodsEntity
import com.raltevex.support.entity.OrderEntity
import com.raltevex.support.entity.PageWrapperEntity
import com.raltevex.support.ext.toast
import com.raltevex.support.inject.ContentView
import com.raltevex.support.loading.callback.EmptyCallback
import com.raltevex.support.loading.callback.FailureCallback
import com.raltevex.support.loading.callback.LocalErrorCallback
import com.raltevex.support.loading.callback.NetworkErrorCallback
import com.raltevex.support.loading.callback.ServerErrorCallback
import com.raltevex.support.presenter.mine.OrderFragPresenter
import com.raltevex.support.ui.mall.ConfirmOrderActivity
import com.raltevex.support.util.DimenUtils
import com.raltevex.support.widget.ItemDividerDecoration
import com.chad.library.adapter.base.module.LoadMoreModule
import kotlinx.android.synthetic.main.include_common_recyclerview.*

@ContentView(R.layout.include_common_recyclerview)
class OrderFragment : MvpFragment<IOrderFragPresenter>(), IOrderFragView {

    // Pairs the status value sent to the server with the colour used for that status text. The
    // colour is dark grey when none is given, as for All and WaitForInvoice. All carries an empty
    // string, which is the same value type falls back to.
    sealed class OrderType(val value: String, @ColorInt val statusTxtColor: Int = Color.DKGRAY) {
        /**
         * 全部
         */
        object All : OrderType("")

        /**
         * 待支付
         */
        object WaitForPay : OrderType("1", Color.parseColor("#FF0055FF"))

        /**
         * 待发货
         */
        object WaitForPost : OrderType("2", Color.parseColor("#FF0055FF"))

        /**
         * 待收货
         */
        object WaitForReceive : OrderType("3", Color.parseColor("#FF333333"))

        /**
         * 已完成
         */
        object Complete : OrderType("4", Color.parseColor("#4d333333"))

        /**
         * 待发票
         */
        object WaitForInvoice : OrderType("4")

        /**
         * 退货中
         */
        object Drawback : OrderType("5", Color.parseColor("#EF2323"))

        /**
         * 已退款
         */
        object DrawbackSuccess : OrderType("6", Color.parseColor("#4d333333"))

        /**
         * 审核失败
         */
        object DrawbackFailure : OrderType("7", Color.parseColor("#4d333333"))

        /**
         * 已取消
         */
        object Cancel : OrderType("8", Color.parseColor("#4d333333"))
    }

    // Sent as the "status" request field. It is read once, on first use, from the "type" argument,
    // and becomes an empty string when there are no arguments or the key is missing.
    private val type: String by lazy {
        arguments?.getString("type") ?: ""
    }


    // The three row actions are passed as function references, so the buttons inside each order
    // group call back into this fragment.
    private val adapter by lazy {
        OrderGoodsGroupAdapter(::confirmReceive, ::cancelDrawback, ::buyOnceMore)
    }

    override fun createPresenter(): IOrderFragPresenter {
        return OrderFragPresenter(this)
    }

    override fun initView() {
        // Sets the image and text of the empty view, which onGetOrderListData shows when a
        // successful load leaves the adapter with no rows.
        configLoading(recyclerView) {
            get(EmptyCallback::class.java).setEmptyViewData(R.mipmap.ic_non_data, "暂无订单信息哦~")
        }
        recyclerView.addItemDecoration(ItemDividerDecoration.Builder().setVGap(DimenUtils.dip2px(attachAty!!, 2f)).build())
        val adapter = this.adapter
        val srl = srl
        val pageHelper = this.adapter.pageHelper
        // While one gesture's request is running, the other gesture is switched off, and
        // onGetOrderListData turns both back on whatever the result code. The page helper is
        // refreshed before initData so that the request starts again from the first page.
        srl?.setOnRefreshListener {
            if (adapter is LoadMoreModule) {
                adapter.loadMoreModule?.isEnableLoadMore = false
            }
            pageHelper?.refresh()
            initData()
        }
        if (adapter is LoadMoreModule) {
            // Unlike refresh, this does not reset the page helper, so the request carries whatever
            // page the helper currently holds.
            adapter.loadMoreModule?.setOnLoadMoreListener { //关闭下拉刷新
                srl?.setEnableRefresh(false)
                initData()
            }
        }
        recyclerView.adapter = this.adapter
    }

    override fun initData() {
        super.initData()
        // The status key is always added, even when type is empty.
        val map = HttpRequest(adapter, adapter.pageHelper).apply {
            this["status"] = type
        }
        mPresenter?.getOrderListData(map)
    }

    override fun onGetOrderListData(result: BaseResult<PageWrapperEntity<List<OrderEntity>>>) {
        // Nothing happens when loadingService is null. isEmptyLocalData is taken before any rows
        // change, and it decides whether an error replaces the whole page with a callback view or
        // only shows a toast.
        loadingService?.let {
            val srl = srl
            val adapter = this.adapter
            val datas = adapter.data
            val isEmptyLocalData = datas == null || datas.isEmpty()
            // finishRefresh is given the success flag, so a failed pull ends in its failed state.
            srl?.finishRefresh(result.isSuccess)
            //开启下拉刷新
            srl?.setEnableRefresh(true)
            if (adapter is LoadMoreModule) {
                adapter.loadMoreModule?.isEnableLoadMore = true
            }
            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    it.showSuccess()
                    val datas = result.data?.data
                    val pageHelper = adapter.pageHelper
                    if (adapter is LoadMoreModule && pageHelper != null) {
                        // If the current page equals the start page, the list is replaced and
                        // scrolled to the top; later pages are appended. A null or empty page ends
                        // load-more, and so does a short page, for example 7 rows with a pageSize
                        // of 10. A full page of 10 leaves load-more open for the next request.
                        if (pageHelper.currentPage == pageHelper.startPage) {
                            adapter.setList(datas)
                            adapter.recyclerView?.scrollToPosition(0)
                        } else {
                            adapter.addData(datas ?: emptyList())
                            if (datas.isNullOrEmpty()) {
                                adapter.loadMoreModule?.loadMoreEnd(false)
                            } else {
                                if (datas.size < pageHelper.pageSize) {
                                    adapter.loadMoreModule?.loadMoreEnd(false)
                                } else {
                                    adapter.loadMoreModule?.loadMoreComplete()
                                }
                            }

                        }
                    } else {
                        adapter.setList(datas)
                        adapter.recyclerView?.scrollToPosition(0)
                    }
                    // This checks the adapter after the update, so a first page that is successful
                    // but empty shows the empty callback.
                    if (this.adapter.data.isEmpty()) {
                        it.showCallback(EmptyCallback::class.java)
                    }
                }
                // With rows already shown, the message only appears as a toast and the list stays
                // as it is. In every error branch load-more is then completed and disabled, so no
                // further page is requested until the next response turns it back on.
                BaseResult.FAILURE_CODE -> {
                    if (isEmptyLocalData) {
                        it.get(FailureCallback::class.java).setFailureViewData(result.msg)
                        it.showCallback(FailureCallback::class.java)
                    } else {
                        it.toast(result.msg)
                    }
                    if (adapter == null || adapter is LoadMoreModule) {
                        adapter?.loadMoreModule?.loadMoreComplete()
                        adapter?.loadMoreModule?.isEnableLoadMore = false
                    }
                }
                // Follows the failure branch but shows the network-error view.
                BaseResult.NETWORK_ERROR_CODE -> {
                    if (isEmptyLocalData) {
                        it.get(NetworkErrorCallback::class.java).setNetworkErrorViewData(result.msg)
                        it.showCallback(NetworkErrorCallback::class.java)
                    } else {
                        it.toast(result.msg)
                    }
                    if (adapter == null || adapter is LoadMoreModule) {
                        adapter?.loadMoreModule?.loadMoreComplete()
                        adapter?.loadMoreModule?.isEnableLoadMore = false
                    }
                }
                // Follows the failure branch but shows the server-error view.
                BaseResult.SERVER_ERROR_CODE -> {
                    if (isEmptyLocalData) {
                        it.get(ServerErrorCallback::class.java).setServeErrorViewData(result.msg)
                        it.showCallback(ServerErrorCallback::class.java)
                    } else {
                        it.toast(result.msg)
                    }
                    if (adapter == null || adapter is LoadMoreModule) {
                        adapter?.loadMoreModule?.loadMoreComplete()
                        adapter?.loadMoreModule?.isEnableLoadMore = false
                    }
                }
                // Follows the failure branch but shows the local-error view.
                BaseResult.LOCAL_ERROR_CODE -> {
                    if (isEmptyLocalData) {
                        it.get(LocalErrorCallback::class.java).setLocalErrorViewData(result.msg)
                        it.showCallback(LocalErrorCallback::class.java)
                    } else {
                        it.toast(result.msg)
                    }
                    if (adapter == null || adapter is LoadMoreModule) {
                        adapter?.loadMoreModule?.loadMoreComplete()
                        adapter?.loadMoreModule?.isEnableLoadMore = false
                    }
                }
                BaseResult.NEED_LOGIN_CODE -> {
                    // A login prompt appears only when nothing is listed. With orders already
                    // shown, only load-more is completed and turned off.
                    if (isEmptyLocalData) {
                        MyApp.startLoginActivity()
                    }
                    if (adapter == null || adapter is LoadMoreModule) {
                        adapter?.loadMoreModule?.loadMoreComplete()
                        adapter?.loadMoreModule?.isEnableLoadMore = false
                    }
                }
                else -> {
                    // Any unlisted code is handled like FAILURE_CODE and uses the same failure
                    // view.
                    if (isEmptyLocalData) {
                        it.get(FailureCallback::class.java).setFailureViewData(result.msg)
                        it.showCallback(FailureCallback::class.java)
                    } else {
                        it.toast(result.msg)
                    }
                    if (adapter == null || adapter is LoadMoreModule) {
                        adapter?.loadMoreModule?.loadMoreComplete()
                        adapter?.loadMoreModule?.isEnableLoadMore = false
                    }
                }
            }
        }
    }

    // The progress dialog is shown first. requireNoNulls then throws IllegalArgumentException if
    // any id is null, so the presenter is only called with a fully non-null array.
    fun cancelDrawback(orderIdArray: Array<String?>) {
        showProgressDialog("取消退款")
        mPresenter?.cancelDrawback(orderIdArray.requireNoNulls())
    }


    // The dialog is hidden and the message shown as a toast for every result, but only a success
    // reloads the list from the first page.
    override fun onCancelDrawback(result: BaseResult<Any>) {
        hideProgressDialog()
        toast(result.msg)
        if (result.isSuccess) {
            adapter.pageHelper.refresh()
            initData()
        }
    }

    // Uses the same reset-then-load steps as the action callbacks, so a caller gets the first page
    // again.
    fun refreshData() {
        adapter.pageHelper.refresh()
        initData()
    }

    //确认收货
    fun confirmReceive(orderIdArray: Array<String?>) {
        // The request is only sent from the confirm button; the cancel button sends nothing. Null
        // ids throw inside the click handler, after the progress dialog has appeared.
        MessageDialog.build(attachAty!!)
            .setTitle("温馨提示")
            .setMessage("您确定收到商品？")
            .setCancelButton("取消")
            .setConfirmButton("确定") {
                showProgressDialog("提交中")
                mPresenter?.confirmReceive(orderIdArray.requireNoNulls())
            }
            .show()
    }


    override fun onConfirmReceive(result: BaseResult<Any>) {
        hideProgressDialog()
        toast(result.msg)
        if (result.isSuccess) {
            adapter.pageHelper.refresh()
            initData()
        }
    }

    // The list is an ArrayList, so it goes into the intent as a Serializable extra under
    // "goodsList"; a null list is stored as a null extra.
    fun buyOnceMore(goodsList: ArrayList<CartGoodsEntity?>?) {
        jumpActivity(Intent(attachAty!!, ConfirmOrderActivity::class.java).apply {
            putExtra("goodsList", goodsList)
        })
    }

    // Handled like the other order actions: the dialog is hidden, the message shown, and only a
    // success reloads from the first page.
    override fun onCancelOrder(result: BaseResult<Any>) {
        hideProgressDialog()
        toast(result.msg)
        if (result.isSuccess) {
            adapter.pageHelper.refresh()
            initData()
        }
    }

    // Only request_apply_invoice is matched here, and only a RESULT_OK result reloads the list;
    // every other request code or result code is ignored.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            request_apply_invoice -> {
                if (RESULT_OK == resultCode) {
                    adapter.pageHelper.refresh()
                    initData()
                }
            }
        }
    }

    // Request codes that results can come back with; of these, onActivityResult here only matches
    // request_apply_invoice.
    companion object {
        const val request_apply_invoice = 100 //开票申请
        const val request_cloud_quick_pay = 0x1001 //云闪付
        const val request_upload_proof_code = 0x1000//上传凭证
        const val request_set_pwd_code = 0x0100 //设置密码
    }
}
