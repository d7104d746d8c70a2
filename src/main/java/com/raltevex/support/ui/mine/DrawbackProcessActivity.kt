/*
 * Shows the refund progress for one order. It reads an order key from the launching intent and
 * asks the presenter for a DrawbackProcessEntity. That single entity is then rendered through
 * three adapters attached to one RecyclerView. initView sets up the loading view, the adapters and
 * a pull-to-refresh listener that calls initData again. Results arrive in
 * onGetDrawbackProcessData, which ends any refresh and switches the loading view according to the
 * result code.
 */
package com.raltevex.support.ui.mine

import android.content.Intent
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.raltevex.network.entity.BaseResult
import com.raltevex.support.R
import com.raltevex.support.adapter.BaseAdapter
import com.raltevex.support.adapter.DrawbackBottomAdapter
import com.raltevex.support.adapter.DrawbackGoodsAdapter
import com.raltevex.support.adapter.DrawbackProcessContainerAdapter
import com.raltevex.support.application.MyApp
import com.raltevex.support.base.MvpActivity
import com.raltevex.support.contract.MineContract
import com.raltevex.support.entity.DrawbackProcessEntity
import com.raltevex.support.ext.isNull
import com.raltevex.support.ext.singleClick
import com.raltevex.support.holder.TitleBar
import com.raltevex.support.inject.ContentView
import com.raltevex.support.loading.callback.EmptyCallback
import com.raltevex.support.loading.callback.FailureCallback
import com.raltevex.support.loading.callback.LocalErrorCallback
import com.raltevex.support.loading.callback.NetworkErrorCallback
import com.raltevex.support.loading.callback.ServerErrorCallback
import com.raltevex.support.presenter.mine.DrawbackProcessPresenter
import com.raltevex.support.util.CommonUtil
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout

@ContentView(R.layout.activity_common_recyclerview)
class DrawbackProcessActivity : MvpActivity<MineContract.IDrawbackProcessPresenter>(), MineContract.IDrawbackProcessView {

    /**
     * Each key falls back to an empty string when the extra is missing, so the blank checks in
     * initData decide which key, if any, is sent.
     */
    private val parentOrderNo by lazy { intent.getStringExtra("parentOrderNo") ?: "" }
    private val orderId by lazy { intent.getStringExtra("orderId") ?: "" }

    /**
     * All three adapters share the entity type, and each successful load hands every one of them
     * the same one-item list.
     */
    private val goodsAdapter by lazy { DrawbackGoodsAdapter(this) }
    private val statusAdapter by lazy { DrawbackProcessContainerAdapter(this) }
    private val bottomAdapter by lazy { DrawbackBottomAdapter(this) }

    override fun createPresenter(): MineContract.IDrawbackProcessPresenter {
        return DrawbackProcessPresenter(this)
    }

    override fun initView() {
        config {
            it.darkFont = true
        }
        TitleBar.getTitleBar(this, "查看退款")
            .setStatusColor(0)
        findViewById<FrameLayout>(R.id.leftImage)
            .singleClick {
                finishWithAnimation()
            }
        // Registers the RecyclerView with the loading service and sets the empty-state message
        // once, so a later showCallback(EmptyCallback) needs no further data.
        configLoading(findViewById<RecyclerView>(R.id.recyclerView)) {
            get(EmptyCallback::class.java)
                .setEmptyViewData("未获取到退款信息")
        }
        CommonUtil.attachAdapterForRecyclerView(findViewById<RecyclerView>(R.id.recyclerView)) {
            listOf<BaseAdapter<DrawbackProcessEntity>>(goodsAdapter, statusAdapter, bottomAdapter)
        }
        findViewById<SmartRefreshLayout>(R.id.srl)
            .setRefreshHeader(MaterialHeader(this))
        // Pulling down reruns initData, and the refresh indicator is closed again in
        // onGetDrawbackProcessData.
        findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener {
            initData()
        }

    }

    override fun initData() {
        super.initData()
        // Prefer the parent order number, fall back to the order id
        if (parentOrderNo.isNotBlank()) {
            mPresenter?.getDrawbackProcessData(
                parentOrderNo
            )
        } else if (orderId.isNotBlank()) {
            mPresenter?.getDrawbackProcessData(
                orderId
            )
        }
    }

    /** The return express info, written for request 100 from the bottom bar, moves the refund on. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100 && resultCode == RESULT_OK) initData()
    }

    override fun onGetDrawbackProcessData(result: BaseResult<DrawbackProcessEntity>) {
        // If loadingService is null the whole response is dropped, including the call that would
        // finish the refresh.
        loadingService?.let { loading ->
            findViewById<SmartRefreshLayout>(R.id.srl)
                ?.also {
                    // finishRefresh receives result.isSuccess, so a failed reload ends the pull as
                    // an unsuccessful refresh.
                    it.finishRefresh(result.isSuccess)
                }
                ?.setEnableRefresh(true)

            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    loading.showSuccess()

                    // The entity is wrapped in a one-item list for each adapter.
                    result.data?.let {
                        goodsAdapter.refresh(listOf(it))
                        statusAdapter.refresh(listOf(it))
                        bottomAdapter.refresh(listOf(it))
                    }

                    // A success code with null data calls showSuccess first and then switches to
                    // the empty view, which shows the message set in initView.
                    if (result.data.isNull()) {
                        loading.showCallback(EmptyCallback::class.java)
                    }
                }
                // Each error branch stores result.msg in its callback view before showing that
                // callback.
                BaseResult.FAILURE_CODE -> {
                    loading.get(FailureCallback::class.java)
                        .setFailureViewData(result.msg)
                    loading.showCallback(FailureCallback::class.java)
                }
                BaseResult.NETWORK_ERROR_CODE -> {
                    loading.get(NetworkErrorCallback::class.java)
                        .setNetworkErrorViewData(result.msg)
                    loading.showCallback(NetworkErrorCallback::class.java)
                }
                BaseResult.SERVER_ERROR_CODE -> {
                    loading.get(ServerErrorCallback::class.java)
                        .setServeErrorViewData(result.msg)
                    loading.showCallback(ServerErrorCallback::class.java)
                }
                BaseResult.LOCAL_ERROR_CODE -> {
                    loading.get(LocalErrorCallback::class.java)
                        .setLocalErrorViewData(result.msg)
                    loading.showCallback(LocalErrorCallback::class.java)
                }
                BaseResult.NEED_LOGIN_CODE -> {
                    // A login-required code leaves the loading view as it was and only opens the
                    // login screen.
                    MyApp.startLoginActivity()
                }
                else -> {
                    // Any code not matched above is handled like a failure, with result.msg shown
                    // in the failure view.
                    loading.get(FailureCallback::class.java)
                        .setFailureViewData(result.msg)
                    loading.showCallback(FailureCallback::class.java)
                }
            }
        }
    }

}
