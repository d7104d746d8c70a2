/*
 * Shows delivery information for a list of order ids passed in the launching intent. `initView`
 * sets up the title bar, loading states, list and pull-to-refresh. `initData` asks the presenter
 * for data for all ids, and the presenter replies through `onGetExpressInfoListData`. That handler
 * picks between a full-page state view and a toast, based on whether the list already showed items
 * before the result arrived.
 */
package com.raltevex.support.ui.mine

import android.graphics.Color
import com.raltevex.network.entity.BaseResult
import com.raltevex.support.R
import com.raltevex.support.adapter.DeliveryInfoAdapter
import com.raltevex.support.application.MyApp
import com.raltevex.support.base.MvpActivity
import com.raltevex.support.contract.MineContract
import com.raltevex.support.entity.DeliveryInfoEntity
import com.raltevex.support.ext.singleClick
import com.raltevex.support.ext.toast
import com.raltevex.support.holder.TitleBar
import com.raltevex.support.inject.ContentView
import com.raltevex.support.loading.callback.EmptyCallback
import com.raltevex.support.loading.callback.FailureCallback
import com.raltevex.support.loading.callback.LocalErrorCallback
import com.raltevex.support.loading.callback.NetworkErrorCallback
import com.raltevex.support.loading.callback.ServerErrorCallback
import com.raltevex.support.presenter.mine.ExpressInfoPresenter
import com.raltevex.support.util.DimenUtils
import com.raltevex.support.widget.ItemDividerDecoration
import kotlinx.android.synthetic.main.activity_common_recyclerview.*

@ContentView(R.layout.activity_common_recyclerview)
class DeliveryInfoListActivity : MvpActivity<MineContract.IExpressInfoPresenter>(), MineContract.IExpressInfoView {

    // Read on first access only. If the extra is missing or is not an `ArrayList`, the safe cast
    // yields null and an empty list is used, so nothing is thrown here.
    private val orderIdList: ArrayList<String> by lazy {
        intent.getSerializableExtra("orderIdList") as? ArrayList<String>
                ?: arrayListOf()
    }
    // Created once and shared by `recyclerView` and the result handler, which reads `adapter.data`
    // to decide how to show errors.
    private val adapter: DeliveryInfoAdapter by lazy {
        DeliveryInfoAdapter(this)
    }

    override fun createPresenter(): MineContract.IExpressInfoPresenter {
        return ExpressInfoPresenter(this)
    }

    override fun initView() {
        config {
            it.darkFont = true
        }

        TitleBar.getTitleBar(this, "查看物流").setStatusColor(Color.TRANSPARENT)
        leftImage.singleClick {
            finishWithAnimation()
        }

        // Registers the loading states around `recyclerView` and gives the empty state its image
        // and text, used later when a successful result has no items.
        configLoading(recyclerView) {
            get(EmptyCallback::class.java).setEmptyViewData(R.mipmap.ic_non_data, "暂无物流信息哟~")
        }
        recyclerView
                .addItemDecoration(
                        ItemDividerDecoration.Builder()
                                .setVGap(DimenUtils.dip2px(this, 2f))
                                .setFirstRowMarginTop(DimenUtils.dip2px(this, 12f))
                                .setLastRowMarginBottom(DimenUtils.dip2px(this, 7.5f))
                                .build()
                )
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = adapter


        // Pull-to-refresh reruns `initData`, so first load and refresh share one request path and
        // one result handler.
        srl.setOnRefreshListener { initData() }
    }

    override fun initData() {
        super.initData()

        // An empty list passes zero ids.
        mPresenter?.getExpressInfoListData(orderIdList.toTypedArray())
    }

    override fun onGetExpressInfoListData(result: BaseResult<List<DeliveryInfoEntity>>) {
        loadingService?.run {
            // Captured before the adapter is refreshed. An error replaces the whole page only when
            // nothing was shown yet; otherwise it only toasts, and the old items stay. For
            // example, a first load that fails shows the failure view, while a refresh that fails
            // with 3 items on screen keeps them and toasts the message.
            val isEmpty = adapter.data.isEmpty()

            // Ends the refresh animation with the success flag and re-enables pull-to-refresh, so
            // the user can retry after any outcome.
            srl?.finishRefresh(result.isSuccess)
            srl?.setEnableRefresh(true)

            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    showSuccess()
                    adapter.refresh(result.data)
                    // Checked after `refresh`, so a successful but empty result switches from the
                    // list to the empty view instead of leaving a blank list.
                    if (adapter.data.isEmpty()) {
                        showCallback(EmptyCallback::class.java)
                    }
                }
                BaseResult.FAILURE_CODE -> {
                    if (isEmpty) {
                        get(FailureCallback::class.java).setFailureViewData(result.msg)
                        showCallback(FailureCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                }
                BaseResult.NETWORK_ERROR_CODE -> {
                    if (isEmpty) {
                        get(NetworkErrorCallback::class.java).setNetworkErrorViewData(result.msg)
                        showCallback(NetworkErrorCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                }
                BaseResult.SERVER_ERROR_CODE -> {
                    if (isEmpty) {
                        get(ServerErrorCallback::class.java).setServeErrorViewData(result.msg)
                        showCallback(ServerErrorCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                }
                BaseResult.LOCAL_ERROR_CODE -> {
                    if (isEmpty) {
                        get(LocalErrorCallback::class.java).setLocalErrorViewData(result.msg)
                        showCallback(LocalErrorCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                }
                // Opens login only when no items are shown. With items on screen this code does
                // nothing, not even a toast.
                BaseResult.NEED_LOGIN_CODE -> {
                    if (isEmpty) {
                        MyApp.startLoginActivity()
                    }
                }
                else -> {
                    // Any code not listed above is handled the same way as `FAILURE_CODE`.
                    if (isEmpty) {
                        get(FailureCallback::class.java).setFailureViewData(result.msg)
                        showCallback(FailureCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                }
            }
        }
    }
}
