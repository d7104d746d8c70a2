/*
 * Confirms an order and pays for it. initView groups the passed goods by store, sums the totals
 * and registers a pay-result receiver, and initData loads addresses so the default one is shown.
 * The commit button validates, then makes the order through the presenter. onOrder keeps the
 * result and asks for bank details, and onGetBankAccountInfo opens the pay dialog. The chosen way
 * of paying leads to proof upload, a password-guarded balance pay, a mini-program pay, or a server
 * request whose data onUnionPay passes to a client. Every pay outcome, whether from onPay, the
 * broadcast receiver or onActivityResult, ends in leaveForOrderList. makeOrderCallbackEntity and
 * modeOfPaymentEntity carry state between these steps.
 */
package com.raltevex.support.ui.mall

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.FrameLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.raltevex.network.entity.BaseResult
import com.raltevex.support.R
import com.raltevex.support.adapter.BaseAdapter
import com.raltevex.support.adapter.ConfirmOrderBottomFixAdapter
import com.raltevex.support.adapter.ConfirmOrderGoodsGroupAdapter
import com.raltevex.support.adapter.ConfirmOrderPostInfoAdapter
import com.raltevex.support.application.Constants
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.base.MvpActivity
import com.raltevex.support.contract.MallContract
import com.raltevex.support.dialog.MessageDialog
import com.raltevex.support.dialog.PayForOrderDialog
import com.raltevex.support.dialog.PwdOfPayInputDialog
import com.raltevex.support.dialog.WayOfPayDialog.WayOfType
import com.raltevex.support.entity.AddressEntity
import com.raltevex.support.entity.BankAccountEntity
import com.raltevex.support.entity.BasicStoreEntity
import com.raltevex.support.entity.CartGoodsEntity
import com.raltevex.support.entity.MakeOrderCallbackEntity
import com.raltevex.support.entity.ModeOfPaymentEntity
import com.raltevex.support.entity.PageWrapperEntity
import com.raltevex.support.entity.PayCallbackEntity
import com.raltevex.support.ext.handleResult
import com.raltevex.support.ext.singleClick
import com.raltevex.support.ext.toJson
import com.raltevex.support.ext.toast
import com.raltevex.support.holder.TitleBar
import com.raltevex.support.inject.ContentView
import com.raltevex.support.presenter.mall.ConfirmOrderPresenter
import com.raltevex.support.ui.mine.AuthenticationActivity
import com.raltevex.support.ui.mine.OrderActivity
import com.raltevex.support.ui.mine.OrderFragment
import com.raltevex.support.ui.mine.UploadProofActivity
import com.raltevex.support.ui.usual.UnionPayCloudQuickPayActivity
import com.raltevex.support.util.CommonUtil
import com.raltevex.support.util.PaymentUtil
import com.raltevex.support.util.SavedData
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.io.Serializable
import java.math.BigDecimal

/**
 * 确认订单：extra "goodsList" (ArrayList<CartGoodsEntity>) grouped by store, with the chosen
 * address; commit makes the order, then pays as OrderDetailActivity does.
 */
@ContentView(R.layout.activity_common_recyclerview)
class ConfirmOrderActivity : MvpActivity<MallContract.IConfirmOrderPresenter>(),
    MallContract.IConfirmOrderView {

    /**
     * A missing or wrongly typed extra gives an empty list and null entries are dropped; commit
     * then refuses with a toast instead of sending an empty order.
     */
    @Suppress("UNCHECKED_CAST")
    private val goodsList by lazy {
        (intent.getSerializableExtra("goodsList") as? ArrayList<CartGoodsEntity?>)?.filterNotNull()
            ?: emptyList()
    }
    private val postInfoAdapter by lazy { ConfirmOrderPostInfoAdapter(this) }
    private val goodsGroupAdapter by lazy { ConfirmOrderGoodsGroupAdapter(this) }
    private val bottomFixAdapter by lazy { ConfirmOrderBottomFixAdapter() }
    /**
     * Each element is a one-entry map: its key is the store, which accumulates freight, quantity
     * and amount, and its value is that store's goods. Stores appear in the order their first
     * goods appear.
     */
    private val storeGroups = mutableListOf<LinkedHashMap<BasicStoreEntity, MutableList<CartGoodsEntity>>>()
    /**
     * This is the sum of every goods line's totalAmount. It is shown in the bottom bar and is the
     * fallback in payAmount when the server gives no total.
     */
    private var totalAmount = BigDecimal("0")

    /** The placeholder entry (id "-1") shows the add-address card. */
    private var addressEntity = AddressEntity(id = "-1")
    /**
     * Set once the server has made the order. While it is non-null, commit pays instead of
     * ordering again, and the `!!` reads in the pay paths rely on it.
     */
    private var makeOrderCallbackEntity: MakeOrderCallbackEntity? = null
    /**
     * Set when the user picks a way of paying in the dialog; getHttpRequestOfPayOrder and
     * onUnionPay read its type.
     */
    private var modeOfPaymentEntity: ModeOfPaymentEntity? = null
    private var payForOrderDialog: PayForOrderDialog? = null
    /**
     * Kept so that onDestroy can unregister the same receiver.
     */
    private var localBroadcastManager: LocalBroadcastManager? = null

    override fun createPresenter(): MallContract.IConfirmOrderPresenter = ConfirmOrderPresenter(this)

    override fun initView() {
        config { it.darkFont = true }
        TitleBar.getTitleBar(this, "确认订单").setStatusColor()
        findViewById<FrameLayout>(R.id.leftImage).singleClick { finishWithAnimation() }
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        configLoading(recyclerView)
        // The address card and the bottom bar share one handler, which tells the clicks apart by
        // view id.
        postInfoAdapter.onItemChildClickListener = ::onItemChildClick
        bottomFixAdapter.onItemChildClickListener = ::onItemChildClick
        CommonUtil.attachAdapterForRecyclerView(recyclerView) {
            listOf(postInfoAdapter, goodsGroupAdapter, bottomFixAdapter)
        }
        // Pull-to-refresh only reloads the address; the goods grouping is not rebuilt.
        findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener { initData() }

        // Groups the goods by store in the order they come; each store carries its freight,
        // quantity and amount (freight included, per unit as CartGoodsEntity reckons it).
        goodsList.forEach { goods ->
            if (goods.postFee.isBlank()) goods.postFee = "0"
            // Blank prices and freight become "0", because these strings go straight into the
            // order body below.
            if (goods.currentPrice.isBlank()) goods.currentPrice = "0"
            // Groups are matched on store id. For example, goods from stores A, B, A give
            // storeGroups [A: {g1, g3}, B: {g2}], and A's key carries the sums of g1 and g3.
            val group = storeGroups.firstOrNull { it.keys.first().id == goods.storeId }
                ?: linkedMapOf(BasicStoreEntity(id = goods.storeId, name = goods.storeName) to mutableListOf<CartGoodsEntity>())
                    .also { storeGroups.add(it) }
            group.values.first().add(goods)
            group.keys.first().apply {
                postFee = postFee.add(goods.totalPostFee)
                quantityOfOrder += goods.quantityOfOrder
                totalAmount = totalAmount.add(goods.totalAmount)
            }
            // The grand total adds each line once more, outside the store. For example, lines of
            // 10 and 5.50 give 15.50, shown as "¥" plus CommonUtil.formatMoney of it.
            totalAmount = totalAmount.add(goods.totalAmount)
        }
        // This shows the placeholder card until onGetAddressListData replaces it.
        postInfoAdapter.refresh(listOf(addressEntity))
        goodsGroupAdapter.refresh(storeGroups)
        bottomFixAdapter.refresh(listOf("¥${CommonUtil.formatMoney(totalAmount)}"))

        localBroadcastManager = LocalBroadcastManager.getInstance(this)
        // The receiver is unregistered in onDestroy, and it only acts while
        // Constants.locationOfPay marks this screen.
        localBroadcastManager?.registerReceiver(broadcastReceiver, IntentFilter(Constants.payIntentFilterAction))
    }

    override fun initData() {
        super.initData()
        // An empty request: the address list is fetched with no parameters.
        mPresenter?.getAddressListData(HttpRequest())
    }

    private fun onItemChildClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        when (view.id) {
            R.id.addressContainer, R.id.nonAddress -> {
                val intent = Intent(this, AddressListActivity::class.java)
                intent.putExtra("type", AddressListActivity.OperateType.Choose.value)
                // The chosen address comes back in onActivityResult under request_choose_address.
                jumpActivityForResultWithAnimation(intent, request_choose_address)
            }
            R.id.commitBtn -> {
                // The checks run in order: no goods, then the placeholder address, then an order
                // already made. So an address must be chosen before the first order request.
                when {
                    goodsList.isEmpty() -> toast("请选择商品")
                    addressEntity.id == "-1" -> toast("请选择收货地址")
                    // An order already made is paid, not made again.
                    makeOrderCallbackEntity != null -> mPresenter?.getBankAccountInfo()
                    else -> {
                        showProgressDialog("提交中")
                        // The request sends one body per store group, in the same order as
                        // storeGroups.
                        mPresenter?.order(storeGroups.map { orderBodyOfStore(it) }.toMutableList())
                    }
                }
            }
        }
    }

    /**
     * One entry per store, under the JSON names the goods carry (CartGoodsEntity), with the
     * address id; "id" is the cart line (empty for buy now).
     */
    private fun orderBodyOfStore(group: LinkedHashMap<BasicStoreEntity, MutableList<CartGoodsEntity>>): Map<String, Any> {
        // The store-level figures are the sums built in initView. For example, a store with two
        // goods of quantity 1 and 2 sends "number" 3 and two entries under "goods".
        val store = group.keys.first()
        return mapOf(
            "merchant_id" to store.id,
            "address_id" to addressEntity.id,
            "freight" to store.postFee.toPlainString(),
            "number" to store.quantityOfOrder,
            "price" to store.totalAmount.toPlainString(),
            "goods" to group.values.first().map {
                mapOf(
                    "id" to it.cartId,
                    "gid" to it.goodsId,
                    "number" to it.quantityOfOrder,
                    "price" to it.currentPrice,
                    "spec" to it.specs,
                    "freight" to it.postFee
                )
            }
        )
    }

    override fun onGetAddressListData(result: BaseResult<PageWrapperEntity<List<AddressEntity>>>) {
        // The block replaces the shown address and returns false to handleResult.
        loadingService?.handleResult(result, findViewById(R.id.srl), null, true) {
            // The default address, else the first, else the add-address card.
            val list = result.data?.data.orEmpty()
            addressEntity = list.firstOrNull { it.isDefault } ?: list.firstOrNull() ?: AddressEntity(id = "-1")
            postInfoAdapter.refresh(listOf(addressEntity))
            false
        }
    }

    override fun onOrder(result: BaseResult<MakeOrderCallbackEntity>) {
        hideProgressDialog()
        // Success needs data as well; otherwise makeOrderCallbackEntity stays null, so the next
        // commit tries to make the order again.
        if (result.isSuccess && result.data != null) {
            makeOrderCallbackEntity = result.data
            // Payment starts right away, with the same call that a later commit makes.
            mPresenter?.getBankAccountInfo()
        } else {
            toast(result.msg)
        }
    }

    override fun onGetBankAccountInfo(result: BaseResult<BankAccountEntity>) {
        // On failure no dialog opens; since the order exists, pressing commit again retries only
        // this call.
        if (!result.isSuccess) {
            toast(result.msg)
            return
        }
        // The lambda's receiver is the chosen ModeOfPaymentEntity. It is stored first, because the
        // pay requests and onUnionPay read it later.
        payForOrderDialog = PayForOrderDialog(this, payAmount(), result.data) {
            modeOfPaymentEntity = this
            when (type) {
                is WayOfType.Transfer -> {
                    // Whatever the proof screen returns, onActivityResult leaves for the order
                    // list without a tab.
                    startActivityForResult(Intent(this@ConfirmOrderActivity, UploadProofActivity::class.java).apply {
                        putExtra("orderId", makeOrderCallbackEntity!!.orderId)
                        putExtra("totalAmount", payAmount())
                    }, request_upload_proof_code)
                }
                is WayOfType.Balance -> {
                    // Balance needs a pay password; without one the user sets it first.
                    if (SavedData.instance.hasPwdOfPayment) {
                        // The password dialog ends in mPresenter.pay, whose result arrives in
                        // onPay.
                        showPwdOfPayInputDialog()
                    } else {
                        MessageDialog(this@ConfirmOrderActivity)
                            .setTitle("温馨提示")
                            .setMessage("您未设置支付密码，无法使用余额支付。")
                            .setConfirmButton("去设置") {
                                val intent = Intent(this@ConfirmOrderActivity, AuthenticationActivity::class.java)
                                intent.putExtra("type", AuthenticationActivity.Type.SetPwdOfPayment as Serializable)
                                // On RESULT_OK, onActivityResult reopens the password input so the
                                // balance pay can go on.
                                jumpActivityForResult(intent, request_set_pwd_code)
                            }
                            .show()
                    }
                }
                is WayOfType.WeChat -> {
                    // Marks this screen as the payer, so the broadcast receiver acts on the result
                    // that comes back.
                    Constants.locationOfPay = Constants.payAtConfirmOrder
                    // The path carries the order id and the user's token; the result arrives only
                    // through the local broadcast.
                    val path = "pages/testApp/index?parent_order=${makeOrderCallbackEntity!!.orderId}" +
                            "&token=${SavedData.instance.token}"
                    PaymentUtil.paymentByWeChatMiniPro(path)
                }
                else -> {
                    // AliPay and Union ask the server for the pay data; onUnionPay opens the client.
                    Constants.locationOfPay = Constants.payAtConfirmOrder
                    showProgressDialog("加载中")
                    // The reply lands in onUnionPay, which opens the matching client.
                    mPresenter?.unionPay(getHttpRequestOfPayOrder())
                }
            }
        }
        // The dialog is built with its choice handler first and only then shown.
        payForOrderDialog?.showPopupWindow()
    }

    private fun showPwdOfPayInputDialog() {
        PwdOfPayInputDialog(this) { pwd ->
            val httpRequest = getHttpRequestOfPayOrder()
            // Balance pay sends the same fields as the server pay request, plus the password under
            // "pass".
            httpRequest["pass"] = pwd
            showProgressDialog("加载中")
            mPresenter?.pay(httpRequest)
        }.showPopupWindow()
    }

    /**
     * This is the server's total when it is non-blank, else the local sum. For example, a server
     * total of "" gives "15.50" for the example in initView, because ifBlank turns a blank string
     * into null and the elvis falls through.
     */
    private fun payAmount(): String =
        makeOrderCallbackEntity?.totalAmount?.ifBlank { null } ?: totalAmount.toPlainString()

    /** The pay request takes the order's own keys back, as the server returned them. */
    private fun getHttpRequestOfPayOrder(): HttpRequest = HttpRequest().apply {
        // Both the order and the chosen way of paying must be set before this runs; every caller
        // is reached only after the order and the dialog choice.
        val order = makeOrderCallbackEntity!!
        this["pay_type"] = modeOfPaymentEntity!!.type.value
        this["parent_order"] = order.orderId
        // A blank order name becomes the first goods' name plus a suffix, and goodsList is known
        // to be non-empty here because commit checked it.
        this["name"] = order.orderName.ifBlank { "${goodsList[0].goodsName}等商品" }
        this["price"] = payAmount()
        this["describe"] = order.describe.ifBlank { "四川扶贫商品" }
    }

    /**
     * Either way the screen closes. Success opens the waiting-for-post tab and flags the mine page
     * for refresh, and failure opens the list's default tab.
     */
    override fun onPay(result: BaseResult<PayCallbackEntity>) {
        hideProgressDialog()
        toast(result.msg)
        if (result.isSuccess) {
            SavedData.instance.needRefreshMine = true
            leaveForOrderList(OrderFragment.OrderType.WaitForPost.value)
        } else {
            leaveForOrderList(null)
        }
    }

    override fun onUnionPay(result: BaseResult<JsonArray>) {
        hideProgressDialog()
        if (!result.isSuccess) {
            toast(result.msg)
            return
        }
        try {
            // The pay data is the array's second element.
            val entity = Gson().fromJson(result.data!![1], PayCallbackEntity::class.java)
            // The mode chosen in the dialog decides which client gets the pay request; other types
            // do nothing here.
            when (modeOfPaymentEntity?.type) {
                is WayOfType.AliPay -> PaymentUtil.paymentByAliPayMiniPro(entity.appPayRequest.toJson())
                is WayOfType.Union -> {
                    // Union pay needs a "tn" in the request; without it the client is not opened.
                    if (entity.appPayRequest.has("tn")) {
                        val intent = Intent(this, UnionPayCloudQuickPayActivity::class.java)
                        intent.putExtra("data", entity.appPayRequest.toJson())
                        jumpActivityForResultWithAnimation(intent, request_cloud_quick_pay)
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

    /** Pay results of the SDK callbacks, acted on only while this screen pays. */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent ?: return
            // Other screens may send the same action, so the result is acted on only when this
            // screen started the pay.
            if (Constants.locationOfPay == Constants.payAtConfirmOrder) {
                toast(intent.getStringExtra("msg") ?: "")
                if (intent.getBooleanExtra("success", false)) {
                    leaveForOrderList(OrderFragment.OrderType.WaitForPost.value)
                } else {
                    leaveForOrderList(null)
                }
            }
        }
    }

    /** Closes the pay dialog and this screen, and shows the order list (on the given tab). */
    private fun leaveForOrderList(type: String?) {
        // The dialog is dismissed only if it is still showing, then dropped.
        payForOrderDialog?.takeIf { it.isShowing }?.dismiss(false)
        payForOrderDialog = null
        val intent = Intent(this, OrderActivity::class.java)
        type?.let { intent.putExtra("type", it) }
        jumpActivityWithAnimation(intent)
        // finish takes this screen off the back stack, so going back from the order list does not
        // return here.
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            request_choose_address -> {
                // A chosen address is taken only with RESULT_OK and a valid AddressEntity extra.
                val chosen = data?.getSerializableExtra("addressEntity") as? AddressEntity
                if (resultCode == Activity.RESULT_OK && chosen != null) {
                    addressEntity = chosen
                    postInfoAdapter.refresh(listOf(addressEntity))
                } else if (addressEntity.id == "-1") {
                    // An address may have been added without choosing one.
                    initData()
                }
            }
            request_set_pwd_code -> if (resultCode == Activity.RESULT_OK) showPwdOfPayInputDialog()
            // The result code is ignored: any return from the proof screen leaves for the order
            // list.
            request_upload_proof_code -> leaveForOrderList(null)
            // A null or unknown errorCode, or no data at all, falls to the failure branch.
            request_cloud_quick_pay -> when (data?.getStringExtra("errorCode")) {
                "success" -> {
                    toast("支付成功")
                    leaveForOrderList(OrderFragment.OrderType.WaitForPost.value)
                }
                "cancel" -> {
                    toast("取消支付")
                    leaveForOrderList(null)
                }
                else -> {
                    toast("支付失败")
                    leaveForOrderList(null)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here ends pay handling for this screen, even if a pay result arrives
        // later.
        localBroadcastManager?.unregisterReceiver(broadcastReceiver)
    }

    companion object {
        /**
         * The four request codes are 4096, 4097, 256 and 257; they are distinct so
         * onActivityResult can tell the returning screens apart.
         */
        const val request_upload_proof_code = 4096
        const val request_cloud_quick_pay = 4097
        const val request_set_pwd_code = 0x100
        const val request_choose_address = 0x101
    }
}
