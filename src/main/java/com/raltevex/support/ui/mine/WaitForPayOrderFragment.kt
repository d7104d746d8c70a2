/*
 * Lists the user's unpaid parent orders in a paged, pull-to-refresh list and lets each row be
 * cancelled or paid. Requests go through the presenter, and its callbacks
 * (onGetWaitForPayOrderListData, onCancelOrder, onGetBankAccountInfo, onPay, onUnionPay) feed the
 * results back here. Paying is a chain of steps. pay() stores the row in payingOrder, and the bank
 * account reply opens PayForOrderDialog. The chosen way is kept in modeOfPaymentEntity, and then
 * one route runs: transfer proof upload, balance with a pay password, WeChat, or server pay data
 * for AliPay and Union. Each route ends in finishPay, which is reached from presenter callbacks,
 * the local pay-result broadcast or onActivityResult.
 */
package com.raltevex.support.ui.mine

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.raltevex.network.entity.BaseResult
import com.raltevex.support.R
import com.raltevex.support.adapter.OrderGoodsAdapter
import com.raltevex.support.application.Constants
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.base.MvpFragment
import com.raltevex.support.contract.MineContract.IOrderFragPresenter
import com.raltevex.support.contract.MineContract.IOrderFragView
import com.raltevex.support.dialog.MessageDialog
import com.raltevex.support.dialog.PayForOrderDialog
import com.raltevex.support.dialog.PwdOfPayInputDialog
import com.raltevex.support.dialog.WayOfPayDialog.WayOfType
import com.raltevex.support.entity.BankAccountEntity
import com.raltevex.support.entity.ModeOfPaymentEntity
import com.raltevex.support.entity.PageWrapperEntity
import com.raltevex.support.entity.PayCallbackEntity
import com.raltevex.support.entity.WaitForPayOrderStoreGroupEntity
import com.raltevex.support.ext.handleResult
import com.raltevex.support.ext.notifyDataSetChanged
import com.raltevex.support.ext.setRequestBlock
import com.raltevex.support.ext.toJson
import com.raltevex.support.ext.toast
import com.raltevex.support.inject.ContentView
import com.raltevex.support.loading.callback.EmptyCallback
import com.raltevex.support.presenter.mine.OrderFragPresenter
import com.raltevex.support.ui.usual.UnionPayCloudQuickPayActivity
import com.raltevex.support.util.CommonUtil
import com.raltevex.support.util.DimenUtils
import com.raltevex.support.util.PageHelper
import com.raltevex.support.util.PaymentUtil
import com.raltevex.support.util.SavedData
import com.raltevex.support.widget.ItemDividerDecoration
import java.io.Serializable
import kotlinx.android.synthetic.main.include_common_recyclerview.*

/**
 * The unpaid orders page of OrderActivity: one row per parent order, which is cancelled or paid
 * here with the same pay dialogs as the order detail.
 */
@ContentView(R.layout.include_common_recyclerview)
class WaitForPayOrderFragment : MvpFragment<IOrderFragPresenter>(), IOrderFragView {

    // Created on first use; it also owns the pageHelper that both the list requests and the
    // merging of results go through.
    private val adapter by lazy { WaitForPayOrderAdapter() }

    // The row being paid. pay() sets it before the bank account request, and onGetBankAccountInfo
    // and getHttpRequestOfPayOrder read it later. It is never cleared, so it keeps the last row
    // whose pay button was tapped.
    private var payingOrder: WaitForPayOrderStoreGroupEntity? = null
    // The way picked in the pay dialog. getHttpRequestOfPayOrder sends its type value as pay_type,
    // and onUnionPay uses its type to choose between AliPay and Union.
    private var modeOfPaymentEntity: ModeOfPaymentEntity? = null
    // Kept so that finishPay can close the dialog when any pay route ends; it is null while no
    // dialog is open.
    private var payForOrderDialog: PayForOrderDialog? = null

    override fun createPresenter(): IOrderFragPresenter = OrderFragPresenter(this)

    override fun initView() {
        // Sets the image and text of the empty state shown around the list.
        configLoading(recyclerView) {
            get(EmptyCallback::class.java).setEmptyViewData(R.mipmap.ic_non_data, "暂无待付款订单哦~")
        }
        // A 2dp gap between rows, converted by DimenUtils; at density 3.0 this is (2 * 3 +
        // 0.5).toInt() = 6 px.
        recyclerView.addItemDecoration(ItemDividerDecoration.Builder().setVGap(DimenUtils.dip2px(attachAty!!, 2f)).build())
        // Hands initData to srl and the adapter's paging as the block to run for a new request.
        adapter.setRequestBlock(srl, adapter.pageHelper) { initData() }
        // Only these two ids raise child clicks, so the else branch below always means payBtn.
        adapter.addChildClickViewIds(R.id.cancelOrderBtn, R.id.payBtn)
        adapter.setOnItemChildClickListener { _, view, position ->
            val entity = adapter.data[position]
            if (view.id == R.id.cancelOrderBtn) cancelOrder(entity) else pay(entity)
        }
        adapter.setOnItemClickListener { _, _, position ->
            jumpActivityWithAnimation(Intent(attachAty, OrderDetailActivity::class.java).apply {
                // The detail page loads its order by parentOrderNo alone.
                putExtra("parentOrderNo", adapter.data[position].parentOrderNo)
            })
        }
        recyclerView.adapter = adapter
        // Registered here and unregistered in onDestroy, so pay results arrive for as long as the
        // fragment lives.
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(payResultReceiver, IntentFilter(Constants.payIntentFilterAction))
    }

    override fun initData() {
        super.initData()
        // The request is built from the adapter and its pageHelper, so the page it asks for
        // follows pageHelper; refreshData resets that first.
        mPresenter?.getWaitForPayOrderListData(HttpRequest(adapter, adapter.pageHelper))
    }

    // Goes back to the first page and reloads; used after a cancel and after any unpaid finishPay.
    fun refreshData() {
        adapter.pageHelper.refresh()
        initData()
    }

    override fun onGetWaitForPayOrderListData(result: BaseResult<PageWrapperEntity<List<WaitForPayOrderStoreGroupEntity>>>) {
        // The lambda merges the returned page into the adapter through pageHelper and gives back
        // whether the list is still empty; the isEmpty argument before it is taken before that
        // merge.
        loadingService?.handleResult(result, srl, adapter, adapter.data.isEmpty()) {
            adapter.notifyDataSetChanged(result.data?.data, adapter.pageHelper)
            adapter.data.isEmpty()
        }
    }

    private fun cancelOrder(entity: WaitForPayOrderStoreGroupEntity) {
        // Asks for confirmation first; only the confirm button sends the cancel request, and its
        // progress dialog is hidden in onCancelOrder.
        MessageDialog.build(attachAty!!)
            .setTitle("温馨提示")
            .setMessage("您确定取消该订单吗？")
            .setCancelButton("取消")
            .setConfirmButton("确定") {
                showProgressDialog("取消订单")
                mPresenter?.cancelOrder(entity.parentOrderNo)
            }
            .show()
    }

    override fun onCancelOrder(result: BaseResult<Any>) {
        hideProgressDialog()
        // The server message shows whether or not the cancel succeeded; only success reloads from
        // page one.
        toast(result.msg)
        if (result.isSuccess) refreshData()
    }

    /** Paying starts by fetching the bank account the pay dialog shows for transfers. */
    private fun pay(entity: WaitForPayOrderStoreGroupEntity) {
        // Stored before the request because onGetBankAccountInfo receives only the account, not
        // the row.
        payingOrder = entity
        mPresenter?.getBankAccountInfo()
    }

    override fun onGetBankAccountInfo(result: BaseResult<BankAccountEntity>) {
        // Copied to a local so the dialog lambda keeps this order even if payingOrder later
        // changes.
        val order = payingOrder
        // A failed request, or a reply with no stored row, shows the message and opens no dialog.
        if (!result.isSuccess || order == null) {
            toast(result.msg)
            return
        }
        // The lambda runs with the chosen ModeOfPaymentEntity as its receiver, so this and type
        // refer to the choice.
        payForOrderDialog = PayForOrderDialog(attachAty!!, order.totalAmount, result.data) {
            // Stored before branching because getHttpRequestOfPayOrder and onUnionPay read it
            // afterwards.
            modeOfPaymentEntity = this
            when (type) {
                is WayOfType.Transfer -> startActivityForResult(Intent(attachAty, UploadProofActivity::class.java).apply {
                    // Whatever the upload screen returns, onActivityResult ends it with
                    // finishPay(false).
                    putExtra("orderId", order.parentOrderNo)
                    putExtra("totalAmount", order.totalAmount)
                }, OrderFragment.request_upload_proof_code)
                is WayOfType.Balance -> {
                    // Balance needs a pay password; without one the user sets it first.
                    if (SavedData.instance.hasPwdOfPayment) {
                        showPwdOfPayInputDialog()
                    } else {
                        MessageDialog(attachAty!!)
                            .setTitle("温馨提示")
                            .setMessage("您未设置支付密码，无法使用余额支付。")
                            .setConfirmButton("去设置") {
                                // When this screen returns RESULT_OK, onActivityResult opens the
                                // password input.
                                startActivityForResult(Intent(attachAty, AuthenticationActivity::class.java).apply {
                                    putExtra("type", AuthenticationActivity.Type.SetPwdOfPayment as Serializable)
                                }, OrderFragment.request_set_pwd_code)
                            }
                            .show()
                    }
                }
                is WayOfType.WeChat -> {
                    // Marks this page as the payer so that payResultReceiver acts on the result
                    // broadcast.
                    Constants.locationOfPay = Constants.payAtOrderList
                    PaymentUtil.paymentByWeChatMiniPro(
                        "pages/testApp/index?parent_order=${order.parentOrderNo}&token=${SavedData.instance.token}"
                    )
                }
                else -> {
                    // AliPay and Union ask the server for the pay data; onUnionPay opens the client.
                    Constants.locationOfPay = Constants.payAtOrderList
                    // Hidden again in onUnionPay, whatever the result.
                    showProgressDialog("加载中")
                    mPresenter?.uniPay(getHttpRequestOfPayOrder())
                }
            }
        }
        payForOrderDialog?.showPopupWindow()
    }

    private fun showPwdOfPayInputDialog() {
        // The entered password is sent as pass with the order request, and onPay handles the
        // reply.
        PwdOfPayInputDialog(attachAty!!) { pwd ->
            showProgressDialog("加载中")
            mPresenter?.pay(getHttpRequestOfPayOrder().apply { this["pass"] = pwd })
        }.showPopupWindow()
    }

    // Both !! need pay() and a dialog choice to have happened first, and every caller in this
    // class comes after both.
    private fun getHttpRequestOfPayOrder(): HttpRequest = HttpRequest().apply {
        val order = payingOrder!!
        this["pay_type"] = modeOfPaymentEntity!!.type.value
        this["parent_order"] = order.parentOrderNo
        // Uses the first goods of the first store plus a fixed suffix; with no goods the name
        // before the suffix is empty.
        this["name"] = "${order.storeOrderList.firstOrNull()?.orderGoodsList?.firstOrNull()?.goodsName ?: ""}等商品"
        this["price"] = order.totalAmount
        this["describe"] = "四川扶贫商品"
    }

    // Result of the balance payment: the message is shown, then finishPay receives the server's
    // success flag.
    override fun onPay(result: BaseResult<PayCallbackEntity>) {
        hideProgressDialog()
        toast(result.msg)
        finishPay(result.isSuccess)
    }

    override fun onUnionPay(result: BaseResult<JsonArray>) {
        hideProgressDialog()
        if (!result.isSuccess) {
            toast(result.msg)
            return
        }
        // Missing data or an array with fewer than two elements throws, as does JSON that does not
        // fit, and all of these end in the catch.
        try {
            // The pay data is the array's second element.
            val entity = Gson().fromJson(result.data!![1], PayCallbackEntity::class.java)
            when (modeOfPaymentEntity?.type) {
                is WayOfType.AliPay -> PaymentUtil.paymentByAliPayMiniPro(entity.appPayRequest.toJson())
                is WayOfType.Union -> {
                    // Union needs a tn field in appPayRequest; without it no pay screen opens.
                    if (entity.appPayRequest.has("tn")) {
                        // Its outcome returns to onActivityResult under request_cloud_quick_pay as
                        // an errorCode extra.
                        startActivityForResult(Intent(attachAty, UnionPayCloudQuickPayActivity::class.java).apply {
                            putExtra("data", entity.appPayRequest.toJson())
                        }, OrderFragment.request_cloud_quick_pay)
                    } else {
                        toast("支付信息有误！")
                    }
                }
                else -> {}
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            toast("支付信息有误！")
        }
    }

    /** Pay results of the SDK callbacks, acted on only while this page pays. */
    private val payResultReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent ?: return
            // locationOfPay is shared state in Constants; a broadcast while another page is paying
            // leaves this one untouched.
            if (Constants.locationOfPay == Constants.payAtOrderList) {
                // A missing msg shows an empty toast, and a missing success flag counts as
                // failure.
                toast(intent.getStringExtra("msg") ?: "")
                finishPay(intent.getBooleanExtra("success", false))
            }
        }
    }

    /**
     * Closes the pay dialog. A paid order opens the order list on the wait-for-post tab; otherwise
     * the unpaid orders are reloaded.
     */
    private fun finishPay(success: Boolean) {
        // Dismissed only if still showing; the reference is dropped either way, so a later
        // finishPay leaves it alone.
        payForOrderDialog?.takeIf { it.isShowing }?.dismiss(false)
        payForOrderDialog = null
        if (success) {
            SavedData.instance.needRefreshMine = true
            jumpActivityWithAnimation(Intent(attachAty, OrderActivity::class.java).apply {
                putExtra("type", OrderFragment.OrderType.WaitForPost.value)
                // With CLEAR_TOP, an OrderActivity already in the task is brought back and
                // everything above it is closed; it opens on the wait-for-post tab.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            })
        } else {
            // A failed or cancelled payment reloads the unpaid list from page one.
            refreshData()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            OrderFragment.request_set_pwd_code -> if (resultCode == Activity.RESULT_OK) showPwdOfPayInputDialog()
            // The upload result is not checked; any return reloads the unpaid list.
            OrderFragment.request_upload_proof_code -> finishPay(false)
            // The errorCode values success and cancel mean paid and cancelled; anything else,
            // including no data, counts as a failure.
            OrderFragment.request_cloud_quick_pay -> when (data?.getStringExtra("errorCode")) {
                "success" -> {
                    toast("支付成功")
                    finishPay(true)
                }
                "cancel" -> {
                    toast("取消支付")
                    finishPay(false)
                }
                else -> {
                    toast("支付失败")
                    finishPay(false)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in initView.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(payResultReceiver)
    }

    /** One unpaid parent order: its goods from every store, the amount and the two actions. */
    class WaitForPayOrderAdapter :
        BaseQuickAdapter<WaitForPayOrderStoreGroupEntity, BaseViewHolder>(R.layout.item_list_wait_for_pay_order), LoadMoreModule {

        /**
         * This paging state is shared by the list requests and by notifyDataSetChanged when
         * results are merged.
         */
        val pageHelper: PageHelper<WaitForPayOrderStoreGroupEntity> = PageHelper.getInstance()

        override fun convert(holder: BaseViewHolder, item: WaitForPayOrderStoreGroupEntity) {
            holder.setText(R.id.parentOrderNo, "订单编号：${item.parentOrderNo}")
            holder.setText(R.id.totalAmount, "共${item.goodsTotalQuantity}件商品 需付款：¥${CommonUtil.formatMoney(item.totalAmount)}")
            val inner = holder.getView<RecyclerView>(R.id.innerRecyclerView)
            // Rows are recycled, so each view holder creates its goods adapter once and afterwards
            // only replaces its data.
            val goodsAdapter = inner.adapter as? OrderGoodsAdapter ?: OrderGoodsAdapter(context).also { inner.adapter = it }
            // The goods of every store order are flattened into one list.
            goodsAdapter.refresh(item.storeOrderList.flatMap { it.orderGoodsList })
        }
    }
}
