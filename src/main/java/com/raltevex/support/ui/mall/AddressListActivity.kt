/*
 * Shows the user's shipping address list in a pull-to-refresh RecyclerView, and either returns a
 * tapped address to the caller or opens it for editing. initView sets up the title bar, loading
 * states, dividers and adapter, and initData asks the presenter for the list. The presenter
 * answers through onGetAddressListData, which ends the refresh and then fills the adapter or shows
 * an empty or error state, chosen by result code. A RESULT_OK coming back from the add or edit
 * screen calls autoRefresh, which runs the refresh listener and so reloads the list.
 */
package com.raltevex.support.ui.mall

import android.app.Activity
import android.content.Intent
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.raltevex.network.entity.BaseResult
import com.raltevex.support.R
import com.raltevex.support.adapter.AddressListAdapter
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.application.MyApp
import com.raltevex.support.base.MvpActivity
import com.raltevex.support.contract.MallContract
import com.raltevex.support.entity.AddressEntity
import com.raltevex.support.entity.PageWrapperEntity
import com.raltevex.support.ext.singleClick
import com.raltevex.support.holder.TitleBar
import com.raltevex.support.inject.ContentView
import com.raltevex.support.loading.callback.EmptyCallback
import com.raltevex.support.loading.callback.FailureCallback
import com.raltevex.support.loading.callback.LocalErrorCallback
import com.raltevex.support.loading.callback.NetworkErrorCallback
import com.raltevex.support.loading.callback.ServerErrorCallback
import com.raltevex.support.presenter.mall.AddressListPresenter
import com.raltevex.support.util.DimenUtils
import com.raltevex.support.widget.ItemDividerDecoration
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import java.io.Serializable

/**
 * 收货地址列表
 */
@ContentView(R.layout.activity_common_recyclerview)
class AddressListActivity : MvpActivity<MallContract.IAddressListPresenter>(), MallContract.IAddressListView {
    sealed class OperateType(val value: String) {
        object Choose : OperateType("choose")
        object Normal : OperateType("normal")
    }

    /**
     * Read once from the launching intent: only the exact extra "choose" selects Choose, and a
     * missing or different value falls back to Normal.
     */
    private val type: OperateType by lazy {
        if (intent.getStringExtra("type") == "choose") OperateType.Choose else OperateType.Normal
    }

    private val adapter: AddressListAdapter by lazy {
        AddressListAdapter()
    }

    override fun createPresenter(): MallContract.IAddressListPresenter {
        return AddressListPresenter(this)
    }

    override fun initView() {
        config { it.setDarkFont(true) }
        TitleBar.getTitleBar(this, "收货地址")
            .setRightImage(R.mipmap.ic_common_blue_add)
            .setStatusColor()
        findViewById<FrameLayout>(R.id.leftImage).singleClick {
            finishWithAnimation()
        }
        // The request code is not checked on return, since onActivityResult reloads after any
        // RESULT_OK.
        findViewById<FrameLayout>(R.id.rightImage).singleClick {
            jumpActivityForResultWithAnimation(AddAddressActivity::class.java)
        }
        // The empty view's image and text are set once here, so onGetAddressListData only has to
        // show EmptyCallback when the list comes back with no items.
        configLoading(findViewById<RecyclerView>(R.id.recyclerView)) {
            get(EmptyCallback::class.java)
                .setEmptyViewData(R.mipmap.ic_non_data, "暂无收货地址信息~")
        }

        findViewById<RecyclerView>(R.id.recyclerView).run {
            addItemDecoration(
                ItemDividerDecoration.Builder()
                    .setFirstRowMarginTop(DimenUtils.dip2px(this@AddressListActivity, 12f))
                    .setVGap(DimenUtils.dip2px(this@AddressListActivity, 2f))
                    .setLastRowMarginBottom(DimenUtils.dip2px(this@AddressListActivity, 5f))
                    .build()
            )
            setHasFixedSize(true)
        }
        // In Choose mode the tapped address goes back to the caller in the "addressEntity" extra
        // and this screen closes at once. In Normal mode the same intent opens AddAddressActivity
        // with request code 0 to edit that address.
        adapter.setOnItemClickListener{ adapter, _, position ->
            (adapter.data[position] as AddressEntity).apply {
                val intent = Intent(this@AddressListActivity, AddAddressActivity::class.java)
                // The cast needs AddressEntity to implement Serializable, or it throws
                // ClassCastException at runtime.
                intent.putExtra("addressEntity", this as Serializable)
                if (type is OperateType.Choose){
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }else{
                    jumpActivityForResultWithAnimation(intent, 0)
                }
            }
        }

        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<SmartRefreshLayout>(R.id.srl)
            .setOnRefreshListener {
                // Pull-to-refresh reruns the whole initData, including the super call.
                initData()
            }
    }

    override fun initData() {
        super.initData()

        // The request carries no paging or filter parameters, so each call fetches the list again
        // and the result replaces the adapter contents.
        mPresenter?.getAddressListData(HttpRequest())
    }

    override fun onGetAddressListData(result: BaseResult<PageWrapperEntity<List<AddressEntity>>>) {
        // When loadingService is null this whole block is skipped, including ending the refresh
        // animation.
        loadingService?.apply {
            findViewById<SmartRefreshLayout?>(R.id.srl)?.apply {
                // finishRefresh(false) marks a failed refresh. Refresh is re-enabled in every
                // case, so the user can pull again from an error state.
                finishRefresh(result.isSuccess)
                setEnableRefresh(true)
            }

            when(result.code) {
                BaseResult.SUCCESS_CODE -> {
                    showSuccess()
                    adapter.setList(result.data?.data)
                    // Jumps back to the top so a reload after an edit starts at the first address.
                    adapter.recyclerView?.scrollToPosition(0)
                    // A null or empty list shows the empty state instead of a blank list.
                    if (adapter.data.isEmpty()) showCallback(EmptyCallback::class.java)
                }
                BaseResult.FAILURE_CODE -> {
                    //服务器请求数据失败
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
                BaseResult.NEED_LOGIN_CODE -> {
                    // Only opens login, and the current loading state is left unchanged.
                    MyApp.startLoginActivity()
                }else -> {
                    get(FailureCallback::class.java).setFailureViewData(result.msg)
                    showCallback(FailureCallback::class.java)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every RESULT_OK reloads, whether an address was added or edited.
        if (resultCode == Activity.RESULT_OK){
            findViewById<SmartRefreshLayout>(R.id.srl).autoRefresh()
        }
    }
}
