/*
 * Shows the shopping cart: it loads the first cart page through the presenter and groups the valid
 * goods by store into totalDataMapList. Four adapters share one RecyclerView: store groups, an
 * invalid-goods title, invalid goods and a bottom sticky bar. Clicks on the bottom bar drive
 * select-all, batch delete and settlement, and all of them read the goods' checked flags from the
 * shared grouping. Pull-to-refresh and a successful delete call initData again, and
 * onGetCartListData clears and rebuilds the grouping. Add and reduce calls show a progress dialog
 * first, and on success their results go back to storeGroupAdapter.requestCallback.
 */
package com.raltevex.support.ui.mall

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.raltevex.network.entity.BaseResult
import com.raltevex.support.R
import com.raltevex.support.adapter.BaseAdapter
import com.raltevex.support.adapter.CartBottomStickyAdapter
import com.raltevex.support.adapter.CartGoodsGroupAdapter
import com.raltevex.support.adapter.CartInvalidGoodsAdapter
import com.raltevex.support.adapter.CartInvalidGoodsTitleAdapter
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.application.MyApp
import com.raltevex.support.base.MvpActivity
import com.raltevex.support.contract.MallContract
import com.raltevex.support.dialog.MessageDialog
import com.raltevex.support.entity.BasicStoreEntity
import com.raltevex.support.entity.CartEntity
import com.raltevex.support.entity.CartGoodsEntity
import com.raltevex.support.ext.isNull
import com.raltevex.support.ext.singleClick
import com.raltevex.support.ext.toast
import com.raltevex.support.holder.TitleBar
import com.raltevex.support.inject.ContentView
import com.raltevex.support.loading.callback.EmptyCallback
import com.raltevex.support.loading.callback.FailureCallback
import com.raltevex.support.loading.callback.LocalErrorCallback
import com.raltevex.support.loading.callback.NetworkErrorCallback
import com.raltevex.support.loading.callback.ServerErrorCallback
import com.raltevex.support.presenter.mall.CartPresenter
import com.raltevex.support.util.CommonUtil
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import java.io.Serializable
import java.math.BigDecimal
import java.util.LinkedHashMap

@ContentView(R.layout.activity_common_recyclerview)
class CartActivity : MvpActivity<MallContract.ICartPresenter>(), MallContract.ICartView {
    private val storeGroupAdapter by lazy { CartGoodsGroupAdapter(this) }
    private val invalidGoodsTitleAdapter by lazy { CartInvalidGoodsTitleAdapter() }
    private val invalidGoodsAdapter by lazy { CartInvalidGoodsAdapter(this) }
    private val bottomStickyAdapter by lazy { CartBottomStickyAdapter() }
    /**
     * Each element is a LinkedHashMap with a single store key mapped to that store's goods. The
     * rest of the class reads keys.first() and values.first(), so each map must hold exactly one
     * entry, and its value must be a mutable list because handleResponseData casts it and appends
     * to it.
     */
    private val totalDataMapList: MutableList<LinkedHashMap<BasicStoreEntity, List<CartGoodsEntity>>> by lazy {
        mutableListOf()
    }

    override fun createPresenter() = CartPresenter(this)

    override fun initView() {
        config { defBar -> defBar.setDarkFont(true) }
        TitleBar.getTitleBar(this, "购物车").setRightText("管理").setStatusColor()
        findViewById<FrameLayout>(R.id.leftImage).singleClick { finishWithAnimation() }
        // Switches the right text between 管理 and 完成. Tapping while it reads 管理 sets 完成 and shows
        // the delete button; tapping again sets 管理 and hides it.
        findViewById<TextView>(R.id.rightText).singleClick {
            findViewById<TextView>(R.id.rightText)
                .text = findViewById<TextView>(R.id.rightText).text.takeIf { it == "完成" }?.let {
                "管理"
            } ?: "完成"
            bottomStickyAdapter.showDeleteBtn = findViewById<TextView>(R.id.rightText).text == "完成"
        }
        findViewById<RecyclerView>(R.id.recyclerView).configLoading {
            get(EmptyCallback::class.java).setEmptyViewData(R.mipmap.ic_non_data, "没有商品信息哦~")
        }
        bottomStickyAdapter.setOnItemChildClickListener(this::onItemChildClick)
        CommonUtil.attachAdapterForRecyclerView(findViewById<RecyclerView>(R.id.recyclerView)) {
            listOf(
                storeGroupAdapter,
                invalidGoodsTitleAdapter,
                invalidGoodsAdapter,
                bottomStickyAdapter
            )
        }
        findViewById<SmartRefreshLayout>(R.id.srl).setRefreshHeader(MaterialHeader(this))
        // A pull refresh reloads page 1 from scratch through initData.
        findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener { initData() }
    }

    private fun onItemChildClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        when (view.id) {
            // The checkbox flips its own selected state and copies it to every valid goods item in
            // every store group; invalid goods are not touched. update then redraws the store
            // groups.
            R.id.allCbx -> {
                view.isSelected = view.isSelected.not()
                totalDataMapList.forEach {
                    it.values.first().forEach { goods -> goods.checked = view.isSelected }
                }
                storeGroupAdapter.update()
            }
            R.id.deleteBtn -> {
                // Collects the cart ids of checked goods in store order. For example, checked ids
                // 12 and 15 give "12,15,", and the trailing comma is dropped below to give
                // "12,15".
                val goodsIdStringBuilder = StringBuilder()
                totalDataMapList.forEach {
                    it.values.first().forEach { goods ->
                        if (goods.checked){
                            with(goodsIdStringBuilder){
                                append(goods.cartId)
                                append(",")
                            }
                        }
                    }
                }
                if (goodsIdStringBuilder.isNotEmpty()) {
                    goodsIdStringBuilder.deleteCharAt(goodsIdStringBuilder.length - 1)
                    // The presenter is called only from the confirm callback, so cancelling the
                    // dialog sends nothing.
                    MessageDialog.build(this)
                        .setTitle("温馨提示")
                        .setMessage(
                            "您确山删除所选商品？"
                        ).setConfirmButton("确定") {
                            mPresenter?.removeGoodsFromCart(goodsIdStringBuilder.toString())
                        }.show()
                } else {
                    toast("您还没有选择商品！")
                }
            }
            R.id.settleBtn -> {
                // An ArrayList is used so the cast to Serializable for the intent extra holds. If
                // nothing is checked, a toast is shown and no navigation happens.
                val selectedArrayList = arrayListOf<CartGoodsEntity>()
                totalDataMapList.forEach {
                    it.values.first().forEach { goods ->
                        if (goods.checked) {
                            selectedArrayList.add(goods)
                        }
                    }
                }
                if (selectedArrayList.isEmpty()) {
                    toast("请选择商品")
                    return
                }
                val intent = Intent(this, ConfirmOrderActivity::class.java)
                intent.putExtra("goodsList", selectedArrayList as Serializable)
                jumpActivityWithAnimation(intent)
            }
        }
    }

    override fun initData() {
        super.initData()
        // Only page 1 with a page size of 50 is requested; no later page is fetched here.
        mPresenter?.getCartListData(HttpRequest().apply {
            put("page", 1)
            put("page_size", 50)
        })
    }

    /**
     * Shows the 添加中 dialog, which onAddGoodsToCart hides again.
     */
    fun addGoodsToCart(httpRequest: HttpRequest) {
        showProgressDialog("添加中")
        mPresenter?.addGoodsToCart(httpRequest)
    }

    fun reduceQuantityOfGoodsInCart(cartId: String) {
        showProgressDialog("操作中")
        mPresenter?.reduceQuantityOfGoodsInCart(cartId)
    }

    /**
     * Forwards the select-all state and the total amount to the bottom bar.
     */
    fun updateBottomUi(checked: Boolean, totalAmount: BigDecimal) {
        bottomStickyAdapter.updateBottomUi(checked, totalAmount)
    }

    // Groups the goods by store: each map holds one store and its goods; handled items are removed from the list.
    private fun handleResponseData(list: MutableList<CartGoodsEntity>) {
        val iterator = list.listIterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            var isContainStoreItem = false
            // Scans the existing groups for one whose store id matches. Groups keep the order in
            // which each store first appears: items A (store 1), B (store 2) and C (store 1) give
            // [{1: [A, C]}, {2: [B]}].
            for (map in totalDataMapList) {
                val basicStore = map.keys.first()
                // This cast holds only because new groups are created below with mutableListOf.
                val goodsList = map.values.first() as MutableList<CartGoodsEntity>
                if (basicStore.id == item.storeId) {
                    goodsList.add(item)
                    iterator.remove()
                    isContainStoreItem = true
                    break
                }
            }
            if (!isContainStoreItem) {
                // The store key is built from just the item's storeId and storeName.
                val store = BasicStoreEntity().apply {
                    id = item.storeId
                    name = item.storeName
                }
                totalDataMapList.add(linkedMapOf(Pair(store, mutableListOf(item))))
                iterator.remove()
            }
        }
    }

    override fun onGetCartListData(result: BaseResult<CartEntity>) {
        // If loadingService is null, nothing in this block runs, including finishing the refresh
        // animation.
        loadingService?.run {
            // Stops the refresh spinner and reports whether the request succeeded, then keeps
            // pull-to-refresh enabled.
            findViewById<SmartRefreshLayout>(R.id.srl)?.finishRefresh(result.isSuccess)
            findViewById<SmartRefreshLayout>(R.id.srl)?.setEnableRefresh(true)
            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    showSuccess()
                    // Clears the old groups before rebuilding, so a reload replaces the cart
                    // rather than appending to it. The bottom bar is reset to unchecked with a
                    // zero total.
                    totalDataMapList.clear()
                    bottomStickyAdapter.updateBottomUi(false, BigDecimal("0"))
                    result.data?.run {
                        // data is cast to a mutable list because handleResponseData removes every
                        // item from it while grouping.
                        handleResponseData(data as MutableList<CartGoodsEntity>)
                        storeGroupAdapter.refresh(totalDataMapList)
                        bottomStickyAdapter.refresh(listOf("bottomSticky"))
                        // The invalid-goods title and rows are refreshed only when the list is
                        // non-empty; otherwise those adapters keep whatever they held before.
                        invalidGoodsList?.run {
                            if (isNotEmpty()) {
                                invalidGoodsTitleAdapter.refresh(listOf("title"))
                                invalidGoodsAdapter.refresh(invalidGoodsList)
                            }
                        }
                    }

                    // The empty view is shown only when data itself is null, not when it holds an
                    // empty goods list.
                    if (result.data.isNull()) {
                        showCallback(EmptyCallback::class.java)
                    }
                }
                BaseResult.FAILURE_CODE -> {
                    get(FailureCallback::class.java).setFailureViewData(result.msg)
                    showCallback(FailureCallback::class.java)
                }
                BaseResult.NETWORK_ERROR_CODE -> {
                    get(NetworkErrorCallback::class.java).setNetworkErrorViewData(result.msg)
                    showCallback(NetworkErrorCallback::class.java)
                }
                BaseResult.SERVER_ERROR_CODE -> {
                    get(ServerErrorCallback::class.java).setServeErrorViewData(result.msg)
                    showCallback(ServerErrorCallback::class.java)
                }
                BaseResult.LOCAL_ERROR_CODE -> {
                    get(LocalErrorCallback::class.java).setLocalErrorViewData(result.msg)
                    showCallback(LocalErrorCallback::class.java)
                }
                // Opens login without changing the loading view or the list.
                BaseResult.NEED_LOGIN_CODE -> {
                    MyApp.startLoginActivity()
                }
                else -> {
                    get(FailureCallback::class.java).setFailureViewData(result.msg)
                    showCallback(FailureCallback::class.java)
                }
            }
        }
    }

    /**
     * A successful delete reloads the whole cart, so the removed goods disappear and the grouping
     * is rebuilt.
     */
    override fun onRemoveGoodsFrom(result: BaseResult<Any>) {
        hideProgressDialog()
        toast(result.msg)
        if (result.isSuccess) {
            initData()
        }
    }

    /**
     * On failure only the message is toasted; on success storeGroupAdapter.requestCallback is
     * called.
     */
    override fun onAddGoodsToCart(result: BaseResult<Any>) {
        hideProgressDialog()
        toast(result.msg)
        if (result.isSuccess) {
            storeGroupAdapter.requestCallback()
        }
    }

    /**
     * Follows the same pattern as onAddGoodsToCart: hide the dialog, toast the message, and notify
     * the store adapter only on success.
     */
    override fun onReduceQuantityOfGoodsInCart(result: BaseResult<Any>) {
        hideProgressDialog()
        toast(result.msg)
        if (result.isSuccess) {
            storeGroupAdapter.requestCallback()
        }
    }
}
