/*
 * Shows one parent order's details in a single RecyclerView built from four adapters, and runs the
 * order actions and payment flow from the bottom sticky bar. initData asks the presenter for the
 * order by orderId. onGetOrderDetailData filters child orders by storeId, stores the result in
 * orderDetailEntity and refreshes each adapter. Button clicks branch on orderStatus and either
 * call the presenter or open other screens. Paying starts with onGetBankAccountInfo, which shows
 * PayForOrderDialog and records the chosen mode in modeOfPaymentEntity. The result then arrives
 * through onPay, onUnionPay, onActivityResult or a local broadcast, and most outcomes dismiss the
 * dialog and finish into OrderActivity.
 */
package com.raltevex.support.ui.mine

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView

import com.raltevex.network.entity.BaseResult
import com.raltevex.support.R
import com.raltevex.support.adapter.BaseAdapter
import com.raltevex.support.adapter.OrderDetailBottomStickyAdapter
import com.raltevex.support.adapter.OrderDetailGoodsGroupAdapter
import com.raltevex.support.adapter.OrderDetailOrderInfoAdapter
import com.raltevex.support.adapter.OrderDetailPostInfoAdapter
import com.raltevex.support.application.Constants
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.application.MyApp
import com.raltevex.support.base.MvpActivity
import com.raltevex.support.contract.MineContract
import com.raltevex.support.dialog.MessageDialog
import com.raltevex.support.dialog.PayForOrderDialog
import com.raltevex.support.dialog.PwdOfPayInputDialog
import com.raltevex.support.dialog.WayOfPayDialog.WayOfType
import com.raltevex.support.entity.BankAccountEntity
import com.raltevex.support.entity.CartGoodsEntity
import com.raltevex.support.entity.ModeOfPaymentEntity
import com.raltevex.support.entity.OrderDetailEntity
import com.raltevex.support.entity.PayCallbackEntity
import com.raltevex.support.ext.isNull
import com.raltevex.support.ext.toJson
import com.raltevex.support.ext.toast
import com.raltevex.support.inject.ContentView
import com.raltevex.support.loading.callback.EmptyCallback
import com.raltevex.support.loading.callback.FailureCallback
import com.raltevex.support.loading.callback.LocalErrorCallback
import com.raltevex.support.loading.callback.NetworkErrorCallback
import com.raltevex.support.loading.callback.ServerErrorCallback
import com.raltevex.support.presenter.mine.OrderDetailPresenter
import com.raltevex.support.ui.mall.ConfirmOrderActivity
import com.raltevex.support.ui.usual.UnionPayCloudQuickPayActivity
import com.raltevex.support.util.CommonUtil
import com.raltevex.support.util.PaymentUtil
import com.raltevex.support.util.SavedData
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.reflect.TypeToken
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import java.io.Serializable

/**
 * 订单详情
 */
@ContentView(R.layout.include_common_recyclerview)
class OrderDetailActivity : MvpActivity<MineContract.IOrderDetailPresenter>(), MineContract.IOrderDetailView {

    /**
     * Read from the "parentOrderNo" extra, falling back to an empty string. It is the key for
     * every detail request, is handed to orderInfoAdapter, and is placed in the WeChat mini
     * program path.
     */
    internal val orderId by lazy {
        intent.getStringExtra("parentOrderNo") ?: ""
    }
    /**
     * When non-blank, child orders belonging to other stores are dropped from each loaded result.
     * When blank or missing, every child order is kept.
     */
    private val storeId by lazy {
        intent.getStringExtra("storeId") ?: ""
    }
    /**
     * The adapter's callback closes this screen with the exit animation.
     */
    private val postInfoAdapter by lazy {
        OrderDetailPostInfoAdapter { finishWithAnimation() }
    }
    private val goodsGroupAdapter by lazy {
        OrderDetailGoodsGroupAdapter(this)
    }
    private val orderInfoAdapter by lazy {
        OrderDetailOrderInfoAdapter(orderId, this)
    }
    /**
     * Its click listener is wired in initView. It receives the loaded entity unless the order
     * status is 8, in which case it gets an empty list.
     */
    private val bottomStickyAdapter by lazy {
        OrderDetailBottomStickyAdapter()
    }

    /**
     * Kept so onDestroy unregisters the receiver on the same manager instance that registered it.
     */
    private var localBroadcastManager: LocalBroadcastManager? = null

    /**
     * Overwritten from the entity on each successful detail load.
     */
    var parentOrderNo = ""
    /**
     * Set in onGetBankAccountInfo and reset to null after every dismiss, so the repeated isShowing
     * checks only ever act on the dialog that is currently live.
     */
    var payForOrderDialog: PayForOrderDialog? = null
    var messageDialog: MessageDialog? = null
    /**
     * Null until the first successful load. Handlers branch on orderDetailEntity?.orderStatus, so
     * a null entity matches no status branch, and the !! dereferences inside those branches only
     * run once the entity has been loaded.
     */
    var orderDetailEntity: OrderDetailEntity? = null
    /**
     * Assigned by the PayForOrderDialog callback before any pay request is built.
     * getHttpRequestOfPayOrder and onPay/onUnionPay read it to choose their path.
     */
    var modeOfPaymentEntity: ModeOfPaymentEntity? = null

    override fun createPresenter(): MineContract.IOrderDetailPresenter = OrderDetailPresenter(this)

    override fun initView() {
        config { it.darkFont = true }
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        // The empty view configured here is shown when a successful response carries no data.
        configLoading(recyclerView) {
            get(EmptyCallback::class.java).setEmptyViewData(R.mipmap.ic_non_data, "未获取到订单信息~")
        }
        // Only the bottom sticky bar's child views route into onItemChildClick.
        bottomStickyAdapter.onItemChildClickListener = { adapter, view, position ->
            onItemChildClick(adapter, view, position)
        }

        CommonUtil.attachAdapterForRecyclerView(recyclerView) {
            listOf(postInfoAdapter, goodsGroupAdapter, orderInfoAdapter, bottomStickyAdapter)
        }

        val srl = findViewById<SmartRefreshLayout>(R.id.srl)
        srl.setRefreshHeader(MaterialHeader(this))
        // Pull-to-refresh repeats the initial detail request. onGetOrderDetailData then ends the
        // refresh animation using the result's success flag and re-enables refresh.
        srl.setOnRefreshListener { mPresenter?.getOrderDetailData(orderId) }
        intent.getStringExtra("parentOrderNo")

        // The receiver listens on the pay action that other screens share. It stays registered for
        // the activity's lifetime and is removed in onDestroy.
        localBroadcastManager = LocalBroadcastManager.getInstance(this)
        val filter = IntentFilter("com.raltevex.support.pay")
        localBroadcastManager?.registerReceiver(broadcastReceiver, filter)
    }

    /**
     * Dispatches first on the button id and then on the order status, so each of btn1–btn3 means
     * something different for each status. Statuses with no matching branch do nothing.
     */
    private fun onItemChildClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        when (view.id) {
            R.id.btn1 -> {
                when (orderDetailEntity?.orderStatus) {
                    // btn1 opens the delivery list for status 3. For status 4 it handles invoices.
                    3 -> {
                        // Status 3 passes each goods item's orderId to the delivery list, as
                        // confirming receipt does.
                        val nos = arrayListOf<String>()
                        orderDetailEntity!!.childOrderDetail.forEach { child ->
                            child.goodsList.forEach {
                                nos.add(it.orderId)
                            }
                        }
                        val intent = Intent(this, DeliveryInfoListActivity::class.java)
                        intent.putExtra("orderIdList",  nos as Serializable)
                        jumpActivityWithAnimation(intent)
                    }
                    // If the order already has an invoice, the first goods item with a non-zero
                    // invoice id supplies "invoiceId". For example, invoices [0, 57] give "57",
                    // and the value is null if every invoice is 0. Otherwise the apply screen
                    // opens for a result, and RESULT_OK there reloads the details.
                    4 -> {
                        val goods = orderDetailEntity!!.childOrderDetail.flatMap { it.goodsList }
                        if (orderDetailEntity != null && orderDetailEntity!!.hasInvoice) {
                            jumpActivityWithAnimation(Intent(this, InvoiceDetailActivity::class.java)
                                .putExtra("invoiceId", goods.firstOrNull { it.invoice != 0 }?.invoice?.toString()))
                        } else {
                            jumpActivityForResultWithAnimation(Intent(this, ApplyInvoiceActivity::class.java)
                                .putExtra("orderIdList", ArrayList(goods.map { it.orderId }) as Serializable)
                                .putExtra("totalAmount", CommonUtil.formatMoney(orderDetailEntity!!.totalAmount))
                                .putExtra("goodsImage", goods.firstOrNull()?.goodsImage ?: "")
                                .putExtra("parentOrderNo", orderDetailEntity!!.parentOrderNo), request_apply_invoice)
                        }
                    }
                }
            }
            R.id.btn2 -> {
                when (orderDetailEntity?.orderStatus) {
                    // Cancelling shows a progress dialog. onCancelOrder hides it and reloads the
                    // details on success.
                    1 -> {
                        showProgressDialog("取消订单")
                        mPresenter?.cancelOrder(orderDetailEntity!!.parentOrderNo)
                    }
                    // For statuses 2 and 4, the refund screen receives the goods flattened into
                    // CartGoodsEntity objects.
                    2, 4 -> {
                        val intent = Intent(this, ApplyDrawbackActivity::class.java)
                        intent.putExtra("goodsList", cartGoodsEntities as Serializable)
                        jumpActivityWithAnimation(intent)
                    }
                    5, 6 -> {

                    }
                }
            }
            R.id.btn3 -> {
                when (orderDetailEntity?.orderStatus) {
                    // For an unpaid order, payment starts by fetching bank account info. The pay
                    // dialog only appears once onGetBankAccountInfo succeeds.
                    1 -> mPresenter?.getBankAccountInfo()
                    3 -> {
                        // Confirming receipt sends every goods orderId across all kept child
                        // orders. For example, child orders with 2 and 1 goods send 3 ids.
                        val orderIds = arrayListOf<String>()
                        orderDetailEntity!!.childOrderDetail.forEach { child ->
                            child.goodsList.forEach {
                                orderIds.add(it.orderId)
                            }
                        }
                        showProgressDialog("确认收货")
                        mPresenter?.confirmReceive(orderIds.toTypedArray())
                    }
                    // Statuses 4 through 7 all reopen ConfirmOrderActivity with the same goods, so
                    // the order can be placed again.
                    4 -> {
                        val intent = Intent(this, ConfirmOrderActivity::class.java)
                        intent.putExtra("goodsList", cartGoodsEntities as Serializable)
                        jumpActivityWithAnimation(intent)
                    }
                    5, 6, 7 -> {
                        val intent = Intent(this, ConfirmOrderActivity::class.java)
                        intent.putExtra("goodsList", cartGoodsEntities as Serializable)
                        jumpActivityWithAnimation(intent)
                    }
                    else -> {

                    }
                }
            }
        }
    }

    /**
     * 支付结果接收器
     */
    private val broadcastReceiver by lazy {
        // Handles pay results broadcast back after the WeChat, AliPay or Union flows leave this
        // screen.
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                intent ?: return
                // Only pay flows started from this screen set locationOfPay to "order_detail" (at
                // the WeChat and union/Ali branches), so broadcasts on the shared
                // "com.raltevex.support.pay" action meant for other screens are ignored here.
                if (Constants.locationOfPay == "order_detail") {
                    // A missing "success" extra counts as failure.
                    val success = intent.getBooleanExtra("success", false)
                    val msg = intent.getStringExtra("msg")
                    toast(msg ?: "")
                    if (payForOrderDialog != null
                            && payForOrderDialog!!.isShowing) {
                        // dismiss(false) closes the dialog, and nulling the field keeps later
                        // isShowing checks from touching a stale instance.
                        payForOrderDialog!!.dismiss(false)
                        payForOrderDialog = null
                    }
                    // On success the order list opens on the WaitForPost tab. On failure it opens
                    // with its default tab. In both cases this screen finishes.
                    if (success) {
                        val intent2 = Intent(this@OrderDetailActivity, OrderActivity::class.java)
                        intent2.putExtra("type", OrderFragment.OrderType.WaitForPost.value)
                        jumpActivityWithAnimation(intent2)
                        finish()
                    } else {
                        jumpActivityWithAnimation(OrderActivity::class.java)
                        finish()
                    }
                }
            }
        }
    }

    /**
     * If the activity comes back from being stopped while the pay dialog is still up, the payment
     * is treated as abandoned. The dialog is closed and the user is sent to the order list.
     */
    override fun onRestart() {
        super.onRestart()
        if (payForOrderDialog != null
                && payForOrderDialog!!.isShowing) {
            payForOrderDialog!!.dismiss(false)
            payForOrderDialog = null
            jumpActivityWithAnimation(OrderActivity::class.java)
            finish()
        }
    }

    /**
     * Also used as the reload step after cancelling, confirming receipt and a successful invoice
     * application.
     */
    override fun initData() {
        super.initData()
        mPresenter?.getOrderDetailData(orderId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            request_apply_invoice -> if (resultCode == RESULT_OK) initData()
            // Once the payment password has been set, the password input is shown right away and
            // payment proceeds exactly as in the balance branch of onGetBankAccountInfo.
            request_set_pwd_code -> if (resultCode == RESULT_OK) {//设置支付密码后
                val pwdOfPayInputDialog = PwdOfPayInputDialog(this) { pwd ->
                    val httpRequest = getHttpRequestOfPayOrder()
                    httpRequest["pass"] = pwd
                    showProgressDialog("加载中")
                    mPresenter?.pay(httpRequest)
                }
                pwdOfPayInputDialog.showPopupWindow()
            }
            // Runs whatever the resultCode is, so leaving the upload screen always ends on the
            // order list.
            request_upload_proof_code -> {//提交支付凭证
                if (payForOrderDialog != null
                        && payForOrderDialog!!.isShowing) {
                    payForOrderDialog!!.dismiss(false)
                    payForOrderDialog = null
                }
                jumpActivity(OrderActivity::class.java)
                finishWithAnimation()
            }
            request_cloud_quick_pay -> {
                // The quick pay screen reports through the "errorCode" extra. A null intent or any
                // value other than "success" or "cancel" falls into the failure branch.
                when (data?.getStringExtra("errorCode")) {
                    "success" -> {
                        toast("支付成功")
                        if (payForOrderDialog != null
                                && payForOrderDialog!!.isShowing) {
                            payForOrderDialog!!.dismiss(false)
                            payForOrderDialog = null
                        }
                        val intent2 = Intent(this, OrderActivity::class.java)
                        intent2.putExtra("type", OrderFragment.OrderType.WaitForPost.value)
                        jumpActivityWithAnimation(intent2)
                        finish()
                    }
                    "cancel" -> {
                        toast("取消支付")
                        if (payForOrderDialog != null
                                && payForOrderDialog!!.isShowing) {
                            payForOrderDialog!!.dismiss(false)
                            payForOrderDialog = null
                        }
                        jumpActivity(OrderActivity::class.java)
                        finishWithAnimation()
                    }
                    else -> {
                        toast("支付失败")
                        if (payForOrderDialog != null
                                && payForOrderDialog!!.isShowing) {
                            payForOrderDialog!!.dismiss(false)
                            payForOrderDialog = null
                        }
                        jumpActivity(OrderActivity::class.java)
                        finishWithAnimation()
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in initView.
        localBroadcastManager?.unregisterReceiver(broadcastReceiver)
    }

    /**
     * 构建支付订单的请求参数
     */
    internal fun getHttpRequestOfPayOrder(): HttpRequest {
        return HttpRequest().apply {
            this["pay_type"] = modeOfPaymentEntity!!.type.value
            this["parent_order"] = orderDetailEntity!!.parentOrderNo
            this["name"] = "${orderDetailEntity!!.childOrderDetail[0].goodsList[0].goodsName}等商品"
            this["price"] = "${orderDetailEntity!!.totalAmount}"
            this["describe"] = "四川扶贫商品"
        }
    }

    /**
     * Rebuilt on every access by flattening goods across all kept child orders. Each entry copies
     * its store id and name from its own child order. For example, children with 1 and 2 goods
     * yield 3 entries. It requires orderDetailEntity to be loaded.
     */
    private val cartGoodsEntities: ArrayList<CartGoodsEntity>
        get() {
            val goodsList = arrayListOf<CartGoodsEntity>()
            orderDetailEntity!!.childOrderDetail.forEach { child ->
                child.goodsList.forEach { goods ->
                    goodsList.add(CartGoodsEntity().apply {
                        goodsName = goods.goodsName
                        goodsImage = goods.goodsImage
                        postFee = goods.postFee
                        quantityOfOrder = goods.quantity
                        goodsId = goods.goodsId
                        goodsOrderId = goods.orderId
                        currentPrice = goods.currentPrice
                        specs = goods.specs
                        storeId = child.storeId
                        storeName = child.storeName
                    })
                }
            }
            return goodsList
        }

    override fun onGetOrderDetailData(result: BaseResult<OrderDetailEntity>) {
        // Nothing happens, and the refresh animation is not ended, when loadingService is null.
        loadingService?.let { loadingService ->
            val srl = findViewById<SmartRefreshLayout>(R.id.srl)
            srl?.finishRefresh(result.isSuccess)
            srl?.setEnableRefresh(true)
            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    loadingService.showSuccess()
                    result.data?.apply {
                        parentOrderNo = this.parentOrderNo

                        // 只保留当前店铺的子订单（未指定店铺时全部保留）
                        val iterator = childOrderDetail.iterator()
                        while (iterator.hasNext()) {
                            if (iterator.next().storeId != this@OrderDetailActivity.storeId
                                    && !this@OrderDetailActivity.storeId.isBlank()) {
                                iterator.remove()
                            }
                        }

                        // Stored before the adapters refresh, so a click on the freshly bound
                        // bottom bar already sees the current entity.
                        orderDetailEntity = this
                        postInfoAdapter.refresh(listOf(this))
                        goodsGroupAdapter.refresh(childOrderDetail)
                        orderInfoAdapter.refresh(listOf(this))

                        if (orderStatus != 8) {
                            bottomStickyAdapter.refresh(listOf(this))
                        } else {
                            bottomStickyAdapter.refresh(emptyList())
                        }
                    }
                    // A success code with null data still switches the view to the empty callback
                    // after showSuccess.
                    if (result.data.isNull()) {
                        loadingService.showCallback(EmptyCallback::class.java)
                    }
                }
                BaseResult.FAILURE_CODE -> {
                    loadingService.get(FailureCallback::class.java).setFailureViewData(result.msg)
                    loadingService.showCallback(FailureCallback::class.java)
                }
                BaseResult.NETWORK_ERROR_CODE -> {
                    loadingService.get(NetworkErrorCallback::class.java).setNetworkErrorViewData(result.msg)
                    loadingService.showCallback(NetworkErrorCallback::class.java)
                }
                BaseResult.SERVER_ERROR_CODE -> {
                    loadingService.get(ServerErrorCallback::class.java).setServeErrorViewData(result.msg)
                    loadingService.showCallback(ServerErrorCallback::class.java)
                }
                BaseResult.LOCAL_ERROR_CODE -> {
                    loadingService.get(LocalErrorCallback::class.java).setLocalErrorViewData(result.msg)
                    loadingService.showCallback(LocalErrorCallback::class.java)
                }
                BaseResult.NEED_LOGIN_CODE -> {
                    // Starts login without changing the current loading view.
                    MyApp.startLoginActivity()
                }
                else -> {
                    loadingService.get(FailureCallback::class.java).setFailureViewData(result.msg)
                    loadingService.showCallback(FailureCallback::class.java)
                }
            }
        }
    }

    override fun onCancelOrder(result: BaseResult<Any>) {
        hideProgressDialog()
        if (result.isSuccess) {
            initData()
        } else {
            toast(result.msg)
        }
    }

    /**
     * Mirrors onCancelOrder: on success the reload shows the order's new status, and on failure
     * only a toast appears.
     */
    override fun onConfirmReceive(result: BaseResult<Any>) {
        hideProgressDialog()
        if (result.isSuccess) {
            initData()
        } else {
            toast(result.msg)
        }
    }

    override fun onGetBankAccountInfo(result: BaseResult<BankAccountEntity>) {
        if (result.isSuccess) {
            // The dialog's callback runs with the chosen ModeOfPaymentEntity as its receiver. It
            // is saved to the field first because getHttpRequestOfPayOrder and the later result
            // handlers read it from there.
            payForOrderDialog = PayForOrderDialog(this, "${orderDetailEntity!!.totalAmount}",
                    result.data) {
                modeOfPaymentEntity = this
                when (modeOfPaymentEntity!!.type) {
                    is WayOfType.Transfer -> {//转账跳转到转账凭证页面
                        // A bank transfer needs uploaded proof. Returning from that screen always
                        // leads to the order list through request_upload_proof_code.
                        startActivityForResult(Intent(this@OrderDetailActivity, UploadProofActivity::class.java).apply {
                            putExtra("orderId", orderDetailEntity!!.parentOrderNo)
                            putExtra("totalAmount", "${orderDetailEntity!!.totalAmount}")
                        }, request_upload_proof_code)
                    }
                    is WayOfType.Balance -> {//余额支付时判断是否已设置支付密码
                        // With a saved payment password the PIN dialog goes straight to pay.
                        // Otherwise the user is sent to set one, and the request_set_pwd_code
                        // result resumes the flow.
                        if (SavedData.getInstance().hasPwdOfPayment) {
                            val pwdOfPayInputDialog = PwdOfPayInputDialog(this@OrderDetailActivity) { pwd ->
                                val httpRequest = getHttpRequestOfPayOrder()
                                httpRequest["pass"] = pwd
                                showProgressDialog("加载中")
                                mPresenter?.pay(httpRequest)
                            }
                            pwdOfPayInputDialog.showPopupWindow()
                        } else {
                            messageDialog = MessageDialog(this@OrderDetailActivity)
                            messageDialog
                                    ?.setTitle("温馨提示")
                                    ?.setMessage("您未设置支付密码，无法使用余额支付。")
                                    ?.setConfirmButton("去设置") {
                                        val intent = Intent(this@OrderDetailActivity, AuthenticationActivity::class.java)
                                        intent.putExtra("type", AuthenticationActivity.Type.SetPwdOfPayment as Serializable)
                                        jumpActivityForResult(intent,
                                                request_set_pwd_code)
                                    }
                                    ?.show()
                        }
                    }
                    is WayOfType.WeChat -> {
                        // Set before leaving the app so the pay broadcast that comes back is
                        // accepted by this screen's receiver.
                        Constants.locationOfPay = "order_detail"
                        // The mini program path carries this screen's orderId and the saved login
                        // token as query parameters.
                        val parentOrderNo = "?parent_order=$orderId"
                        val token = "&token=${SavedData.getInstance().token}"
                        val path = "pages/testApp/index$parentOrderNo$token"
                        PaymentUtil.paymentByWeChatMiniPro(path)
                    }
                    else -> {
                        // Every other pay type goes through unionPay. onUnionPay then acts only on
                        // AliPay and Union.
                        Constants.locationOfPay = "order_detail"
                        val httpRequest = getHttpRequestOfPayOrder()
                        showProgressDialog("加载中")
                        mPresenter?.unionPay(httpRequest)
                    }
                }
            }
            payForOrderDialog?.showPopupWindow()
        } else {
            toast(result.msg)
        }
    }

    /**
     * The server message is always toasted. A successful payment only navigates here for balance
     * payments. A failure under any pay type closes the dialog and returns to the order list.
     */
    override fun onPay(result: BaseResult<PayCallbackEntity>) {
        hideProgressDialog()
        toast(result.msg)
        if (result.isSuccess) {
            when (modeOfPaymentEntity?.type) {
                is WayOfType.Balance -> {
                    if (payForOrderDialog != null
                            && payForOrderDialog!!.isShowing) {
                        payForOrderDialog!!.dismiss(false)
                        payForOrderDialog = null
                    }
                    // Flags the "mine" data for refresh, since a balance payment changes it.
                    SavedData.getInstance().needRefreshMine = true
                    val intent2 = Intent(this, OrderActivity::class.java)
                    intent2.putExtra("type", OrderFragment.OrderType.WaitForPost.value)
                    jumpActivityWithAnimation(intent2)
                    finish()
                }
                else -> {}
            }
        } else {
            if (payForOrderDialog != null
                    && payForOrderDialog!!.isShowing) {
                payForOrderDialog!!.dismiss(false)
                payForOrderDialog = null
            }
            jumpActivityWithAnimation(OrderActivity::class.java)
            finish()
        }
    }

    /**
     * The payload is read from the second element of the returned JsonArray. AliPay passes
     * appPayRequest to the mini program. Union needs a "tn" key before the quick pay screen opens
     * for a result. Any exception, such as an array shorter than two elements or a parse error, is
     * only printed, and the user sees nothing further.
     */
    override fun onUnionPay(result: BaseResult<JsonArray>) {
        hideProgressDialog()
        if (result.isSuccess) {
            result.data?.let { data ->
                try {
                    when (modeOfPaymentEntity?.type) {
                        is WayOfType.AliPay -> {
                            val type = object : TypeToken<PayCallbackEntity>() {}.type
                            val entity = Gson().fromJson<PayCallbackEntity>(data[1], type)
                            PaymentUtil.paymentByAliPayMiniPro(entity.appPayRequest.toJson())
                        }
                        is WayOfType.Union -> {
                            val cloudQuickPay = Intent(this, UnionPayCloudQuickPayActivity::class.java)
                            val type = object : TypeToken<PayCallbackEntity>() {}.type
                            val entity = Gson().fromJson<PayCallbackEntity>(data[1], type)
                            if (entity.appPayRequest.has("tn")) {
                                cloudQuickPay.putExtra("data", entity.appPayRequest.toJson())
                                jumpActivityForResultWithAnimation(cloudQuickPay, request_cloud_quick_pay)
                            } else {
                                data.toast("支付信息有误！")
                            }
                        }
                        else -> {}
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        } else {
            toast(result.msg)
        }
    }

    companion object {
        /**
         * The four request codes must stay distinct because onActivityResult branches on them:
         * 4096, 4097, 0x100 (256) and 100.
         */
        const val request_upload_proof_code = 4096
        const val request_cloud_quick_pay = 4097
        const val request_set_pwd_code = 0x100
        const val request_apply_invoice = 100
    }
}
